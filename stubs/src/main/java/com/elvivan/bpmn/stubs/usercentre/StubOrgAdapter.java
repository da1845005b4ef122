/*
 * Stand-in for the product's user centre (outside system): organisations over usercentre-stub.json.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.elvivan.bpmn.combination.org.adapter.AbstractOrgAdapter;
import com.elvivan.bpmn.combination.org.entity.OrgEntity;
import com.elvivan.bpmn.combination.org.query.OrgQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StubOrgAdapter extends AbstractOrgAdapter {

    @Autowired
    private UserCentreData data;

    @Override
    public PageList<OrgEntity> getOrgPage(PageVo pageVo, OrgQuery query) {
        return data.page("orgs", query, OrgEntity.class, pageVo);
    }

    @Override
    public List<OrgEntity> getOrgList(OrgQuery query) {
        return data.find("orgs", query, OrgEntity.class);
    }
}

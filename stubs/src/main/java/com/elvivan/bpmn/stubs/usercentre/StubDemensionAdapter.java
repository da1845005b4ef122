/*
 * Stand-in for the product's user centre (outside system): dimensions over usercentre-stub.json.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.elvivan.bpmn.combination.demension.adapter.AbstractDemensionAdapter;
import com.elvivan.bpmn.combination.demension.entity.Demension;
import com.elvivan.bpmn.combination.demension.query.DemensionQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StubDemensionAdapter extends AbstractDemensionAdapter {

    @Autowired
    private UserCentreData data;

    @Override
    public PageList<Demension> queryPage(PageVo pageVo, DemensionQuery query) {
        return data.page("demensions", query, Demension.class, pageVo);
    }
}

/*
 * Stand-in for the product's user centre (outside system): roles over usercentre-stub.json.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.alibaba.fastjson.JSONObject;
import com.elvivan.bpmn.combination.role.entity.UcRoleEntity;
import com.elvivan.bpmn.combination.role.service.UcRoleService;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StubRoleService implements UcRoleService {

    @Autowired
    private UserCentreData data;

    @Override
    public PageList<UcRoleEntity> getAllPage(PageVo pageVo, String name) {
        return data.page("roles", new JSONObject().fluentPut("roleName", name), UcRoleEntity.class, pageVo);
    }
}

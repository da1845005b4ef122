/*
 * Stand-in for the product's user centre (outside system): users over usercentre-stub.json.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.alibaba.fastjson.JSONObject;
import com.elvivan.bpmn.combination.user.adapter.AbstractUserAdapter;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.query.UcUserQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StubUserAdapter extends AbstractUserAdapter {

    @Autowired
    private UserCentreData data;

    /** 已知id的用户，每人一次；未知id跳过 */
    @Override
    public List<UcUser> queryUserByUserIds(List<String> userIds) {
        return data.rows("users").stream().filter(u -> userIds.contains(u.getString("id")))
                .map(u -> u.toJavaObject(UcUser.class)).toList();
    }

    @Override
    public UcUser queryUserByUserId(String userId) {
        List<UcUser> users = queryUserByUserIds(Collections.singletonList(userId));
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public List<String> queryUserIdsByRoleIds(List<String> roleIds) {
        return data.userIdsWhere("roles", roleIds);
    }

    @Override
    public List<String> queryUserIdsByJobCodeIds(List<String> jobCodeIds) {
        return data.userIdsWhere("jobs", jobCodeIds);
    }

    @Override
    public List<String> queryUserIdsByPostCodeIds(List<String> postCodeIds) {
        return data.userIdsWhere("posts", postCodeIds);
    }

    @Override
    public List<String> queryUserIdsByOrgCodeIds(List<String> orgCodeIds) {
        return data.userIdsWhere("orgCode", orgCodeIds);
    }

    @Override
    public PageList<UcUser> pageUserAll(PageVo pageVo, UcUserQuery ucUserQuery) {
        return data.page("users", ucUserQuery, UcUser.class, pageVo);
    }

    /** onlyDeptInfo：只取本部门负责人；否则取向上最近有负责人的部门的负责人 */
    @Override
    public List<String> queryChargesByPreAuditUserId(String userId, boolean onlyDeptInfo) {
        JSONObject org = data.orgOfUser(userId);
        return charges(onlyDeptInfo ? org : data.upwards(org, o -> !charges(o).isEmpty()));
    }

    /** 所在部门负责人；本人即负责人时取上级部门的负责人 */
    @Override
    public List<String> queryChargesByLastAuditDepartmentHeadUsers(String userId) {
        return charges(data.upwards(data.orgOfUser(userId),
                o -> !charges(o).isEmpty() && !charges(o).contains(userId)));
    }

    /** 所在组织或其上级组织的管理员 */
    @Override
    public UcUser queryUserAdminByUserId(String userId) {
        JSONObject org = data.upwards(data.orgOfUser(userId), o -> o.getString("admin") != null);
        return org == null ? null : queryUserByUserId(org.getString("admin"));
    }

    private static List<String> charges(JSONObject org) {
        return org == null ? Collections.emptyList() : org.getJSONArray("charges").toJavaList(String.class);
    }
}

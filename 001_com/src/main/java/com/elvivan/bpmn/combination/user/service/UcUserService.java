/*
 * Contract for user lookups: fetching users by one or many ids, mapping role, job code, post code
 * and org code ids to user ids, paging users filtered by a UcUserQuery, and resolving charge user
 * ids from an audit user.
 */
package com.elvivan.bpmn.combination.user.service;

import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.query.UcUserQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import java.util.List;

public interface UcUserService {

    public List<UcUser> queryUserByUserIds(List<String> userIds);

    public UcUser queryUserByUserId(String userId);

    public List<String> queryUserIdsByRoleIds(List<String> roleIds);

    public List<String> queryUserIdsByJobCodeIds(List<String> jobCodeIds);

    public List<String> queryUserIdsByPostCodeIds(List<String> postCodeIds);

    public List<String> queryUserIdsByOrgCodeIds(List<String> orgCodeIds);

    /**
     * Paging is driven by pageVo, while the UcUserQuery carries the user-field filters; the result
     * wraps one page of users.
     */
    public PageList<UcUser> pageUserAll(PageVo pageVo, UcUserQuery ucUserQuery);

    public List<String> queryChargesByPreAuditUserId(String userId,boolean onlyDeptInfo) ;

    public UcUser queryUserAdminByUserId(String userId);

    public List<String> queryChargesByLastAuditDepartmentHeadUsers(String userId);

}

package com.elvivan.bpmn.combination.role.service;

import com.elvivan.bpmn.combination.role.entity.UcRoleEntity;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

/**
 * 角色相关操作接口
 */
public interface UcRoleService
{

    /**
     * 条件查询所有角色
     * @param pageVo 分页参数
     * @param name 角色名称
     * @return
     */
    PageList<UcRoleEntity> getAllPage(PageVo pageVo, String name);
}

package com.elvivan.bpmn.btn.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.btn.domain.BpmBtn;

import org.apache.ibatis.annotations.Param;

/**
 * <p>描述: 流程按钮工作流DAO</p>
 *
 */
public interface BpmBtnDao {

    /**
     * Looks up by id only, without the tenant argument that selectBpmBtnList takes.
     */
    BpmBtn selectBpmBtnById(Long id);

    /**
     * 查询流程按钮列表
     *
     * @param page      流程按钮Form
     * @param bpmBtn
     * @param tenantId
     * @return 流程按钮集合
     */
    IPage<BpmBtn> selectBpmBtnList(@Param("page") IPage<BpmBtn> page, @Param("bpmBtn") BpmBtn bpmBtn, @Param("tenantId") String tenantId);

}

package com.elvivan.bpmn.btn.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.btn.domain.BpmBtn;

/**
 * <p>描述: 流程按钮工作流SERVICE</p>
 *
 */
public interface IBpmBtnService {

    /**
     * 查询流程按钮列表
     *
     * @param page
     * @param bpmBtn
     * @return 流程按钮集合
     */
    IPage<BpmBtn> selectBpmBtnList(IPage<BpmBtn> page, BpmBtn bpmBtn, String tenantId);

}

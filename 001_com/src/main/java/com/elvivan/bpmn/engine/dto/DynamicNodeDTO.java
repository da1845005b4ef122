/*
 * Lombok data holder naming an instance and the model to roll back to; resetAll starts as false
 * unless the caller sets it.
 */
package com.elvivan.bpmn.engine.dto;

import lombok.Data;

/**
 * 取消动态添加的节点
 */
@Data
public class DynamicNodeDTO {
    private String processInstanceId;      //流程实例Id
    private String processInstanceModelId; //实例模型id（回退到此模型之前）
    private Boolean resetAll = false;      //是否取消全部添加的节点
}

/*
 * Serializable Lombok bean for one selectable button, grouped by node type, ordered by sort and
 * scoped by tenantId.
 */
package com.elvivan.bpmn.btn.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 流程按钮（设计器可选的按钮，按节点类型分组）
 */
@Data
public class BpmBtn implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Long id, unlike the String ids of the other beans here.
     */
    private Long id;

    /** 节点类型：StartEvent / UserTask */
    private String btnType;

    /** 按钮动作编码（如 agree、unPass、backToNode） */
    private String alias;

    /** 按钮名称 */
    private String btnName;

    /** 按钮样式 */
    private String cssName;

    /** 排序 */
    private Integer sort;

    private String tenantId;
}

/*
 * Serializable Lombok bean for one assignee rule of a node. @AllArgsConstructor takes the eight
 * fields in declaration order, so reordering the fields changes that constructor's parameter order
 * for every caller.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设计器节点人员规则（extA1:UserRule）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtA1UserRule implements Serializable {

    private String id;

    private String nodeId;

    /** 规则插件类型：users、sameNode、position、org、job、role、script、userScript、depHead... */
    private String pluginType;

    private String pluginVal;

    /** 与前面规则的运算：or、and、exclude */
    private String logicCal;

    /** currentUser、prev、spec、start 或空 */
    private String ruleId;

    private String ruleVal;

    private String ruleDisplayName;

    /** 指定的id列表（逗号分隔），userScript 时为脚本id */
    private String specId;
}

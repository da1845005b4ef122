/*
 * Serializable holder for the designer's process-level properties, such as subject rule, notify
 * type, user-assign parameter, skip rules, date type and start method, all kept as plain strings.
 */
package org.flowable.bpmn.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计器流程属性（extA1:ExtProperties/extA1:PropertiesDef）
 */
@Data
public class ExtA1Properties implements Serializable {

    private String id;

    private String subjectRule;

    private String description;

    private String propNotifyType;

    private String parameterUserAssign;

    private String propSkipRules;

    private String propDateType;

    private String dateTypeDay;

    private String startMethod;
}

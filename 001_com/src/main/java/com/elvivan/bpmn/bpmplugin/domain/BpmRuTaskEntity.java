/*
 * Holds one task's fields as a mutable bean; Lombok @Data generates getters, setters, equals,
 * hashCode and toString over all of them.
 */
package com.elvivan.bpmn.bpmplugin.domain;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class BpmRuTaskEntity implements Serializable  {

    private String id;
    /**
     * Primitive fields here and below start at fixed defaults on each new instance.
     */
    private int rev = 0;
    private String executionId;
    private String procInstId;
    private String procDefId;
    private String taskDefId;
    private String scopeId;
    private String subScopeId;
    private String scopeType = "taskPool";
    private String scopeDefinitionId;
    private String name;
    private String parentTaskId;
    private String description;
    private String taskDefKey;
    private String owner;
    private String assignee;
    private String delegation;
    private int priority = 50;
    private Date createTime;
    private Date dueDate;
    private String category;
    private int suspensionState = 1;
    private String tenantId;
    private String formKey;
    private Date claimTime;
    /**
     * These boxed fields start null, not zero, so an unset count or flag stays distinct from zero.
     */
    private Byte isCountEnabled;
    private Integer varCount;
    private Integer idLinkCount;
    private Integer subTaskCount;
}

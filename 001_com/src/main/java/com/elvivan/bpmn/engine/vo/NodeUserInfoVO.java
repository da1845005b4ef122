/*
 * Serializable pairing of a task's id, name and node key with its assignee's id and display name.
 */
package com.elvivan.bpmn.engine.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 节点处理人
 */
@Data
public class NodeUserInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 任务id */
    private String id;

    /** 任务名称 */
    private String name;

    private String taskDefinitionKey;

    private String assignee;

    private String assigneeName;
}

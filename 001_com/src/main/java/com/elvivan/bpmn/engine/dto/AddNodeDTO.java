/*
 * Request body for adding signers to a task, carrying task and instance ids, signer ids, reason
 * and countersign settings, with Lombok accessors.
 */
package com.elvivan.bpmn.engine.dto;

import java.util.Map;

import lombok.Data;

@Data
public class AddNodeDTO {
    private String taskId;            //任务id
    private String processInstanceId; //流程实例Id
    private String userTaskName;      //任务公示语,校验加签的业务规定
    private String userIds;           //加签人员
    private String nextId;            //下节点id
    private String opinion;           //加签理由
    /**
     * Starts as false, so a request that omits it means non-parallel adding.
     */
    private Boolean parallel = false; //是否并行加签
    private String signScale;         //会签比例
    private String signType;          //会签类型
    private String pass;
    private String unPass;
    private Map<String, Object> businessObj;
}

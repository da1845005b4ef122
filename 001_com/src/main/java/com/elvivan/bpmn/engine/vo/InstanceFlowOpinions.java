/*
 * Serializable view of one step in an instance's approval history: the node's identity, process
 * ids, title, auditor, candidates, opinion, timing, and the trajectory record it came from. Both
 * dates are written to JSON in GMT+8 with second precision.
 */
package com.elvivan.bpmn.engine.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.Data;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;

/**
 * 流程节点审批意见
 */
@Data
public class InstanceFlowOpinions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 轨迹id */
    private String id;

    private String nodeId;

    private String nodeKey;

    private String nodeName;

    /** 节点类型 */
    private String type;

    private String procDefId;

    private String procInstId;

    /** 流程标题 */
    private String subject;

    /** 审批人 */
    private String auditor;

    /** 候选处理人 */
    private String identityLinks;

    private String opinion;

    /** 删除原因 */
    private Map reason;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date completeTime;

    /** 耗时（毫秒） */
    private Long durationInMillis;

    /**
     * The full trajectory record is kept next to the flattened fields, so callers can read values
     * that are not copied out.
     */
    private A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity;
}

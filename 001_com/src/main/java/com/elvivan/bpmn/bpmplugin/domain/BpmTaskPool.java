/*
 * Serializable Lombok bean for one pool task handed to a user from a parent task. Rows from the
 * same distribution share a batchId, and orderId sets their sequence when handled in turn.
 */
package com.elvivan.bpmn.bpmplugin.domain;

import com.elvivan.bpmn.bpmplugin.enums.PoolTaskMultiPlayerStrategyIdEnum;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 任务池：父任务分发给多个处理人的池任务
 */
@Data
public class BpmTaskPool implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String defId;

    private String procInstId;

    private String groupId;

    private String userNo;

    /** 同一次分发的批次 */
    private String batchId;

    /** 池类型 {@link com.elvivan.bpmn.bpmplugin.enums.PoolTaskTypeEnum} */
    private int strategyId;

    /** 父任务 */
    private String parentTaskId;

    /** 池任务 */
    private String taskId;

    /** 依次处理时的顺序 */
    private int orderId;

    /** 多人处理策略 {@link PoolTaskMultiPlayerStrategyIdEnum} */
    private int multiPlayerStrategyId;

    private String handlerId;

    /** 审批结果 */
    private Integer agreeResult;

    /**
     * Both timestamps serialize as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    /**
     * Resolves the stored int into the enum on every call; what an unmatched id returns depends on
     * PoolTaskMultiPlayerStrategyIdEnum.get. Jackson also serializes this getter as an extra
     * property.
     */
    public PoolTaskMultiPlayerStrategyIdEnum getPoolTaskMultiPlayerStrategyIdEnum() {
        return PoolTaskMultiPlayerStrategyIdEnum.get(multiPlayerStrategyId);
    }
}

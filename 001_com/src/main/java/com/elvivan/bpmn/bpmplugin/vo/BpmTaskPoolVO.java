/*
 * Serializable holder for a task-pool setting: parent task id, pool type, multi-player strategy,
 * group, handler and a back-to-original flag. The pool type and the strategy each exist twice, as
 * an int code and as an enum. setStrategyId and setMultiPlayerStrategyId derive the enum from the
 * code through the enums' get lookups, so setting a code keeps its pair in step. Setting an enum
 * directly leaves the matching code unchanged.
 */
package com.elvivan.bpmn.bpmplugin.vo;

import com.elvivan.bpmn.bpmplugin.enums.PoolTaskMultiPlayerStrategyIdEnum;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskTypeEnum;

import java.io.Serializable;

public class BpmTaskPoolVO implements Serializable {
    private String parentTaskId;//假设的节点任务id(携带业务数据)
    // 任务池类型
    private PoolTaskTypeEnum poolTaskTypeEnum;
    // 普通任务池策略
    private PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum;
    // 任务组id
    private String groupId;
    //策略id
    private int strategyId;
    //处理人id
    private String handlerId;
    //多人处理策略id
    private int multiPlayerStrategyId;
    // 任务处理完之后是否需要返回原节点
    private boolean backToOriginal;

    /**
     * Also overwrites poolTaskTypeEnum, replacing any enum set earlier through
     * setPoolTaskTypeEnum.
     */
    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
        this.poolTaskTypeEnum = PoolTaskTypeEnum.get(strategyId);
    }

    /**
     * Also overwrites poolTaskMultiPlayerStrategyIdEnum from the code, so the later of the two
     * setters wins.
     */
    public void setMultiPlayerStrategyId(int multiPlayerStrategyId) {
        this.multiPlayerStrategyId = multiPlayerStrategyId;
        this.poolTaskMultiPlayerStrategyIdEnum = PoolTaskMultiPlayerStrategyIdEnum.get(multiPlayerStrategyId);
    }

    /**
     * All fields start as null, 0 or false until a setter runs.
     */
    public BpmTaskPoolVO() {
    }

    public void setParentTaskId(final String parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public String getParentTaskId() {
        return this.parentTaskId;
    }

    /**
     * Sets only the enum, so strategyId keeps its old value and the two can disagree.
     */
    public void setPoolTaskTypeEnum(final PoolTaskTypeEnum poolTaskTypeEnum) {
        this.poolTaskTypeEnum = poolTaskTypeEnum;
    }

    public PoolTaskTypeEnum getPoolTaskTypeEnum() {
        return this.poolTaskTypeEnum;
    }

    /**
     * Sets only the enum, and multiPlayerStrategyId is not updated.
     */
    public void setPoolTaskMultiPlayerStrategyIdEnum(final PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum) {
        this.poolTaskMultiPlayerStrategyIdEnum = poolTaskMultiPlayerStrategyIdEnum;
    }

    public PoolTaskMultiPlayerStrategyIdEnum getPoolTaskMultiPlayerStrategyIdEnum() {
        return this.poolTaskMultiPlayerStrategyIdEnum;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    /**
     * Returns 0 when setStrategyId was never called.
     */
    public int getStrategyId() {
        return this.strategyId;
    }

    public void setHandlerId(final String handlerId) {
        this.handlerId = handlerId;
    }

    public String getHandlerId() {
        return this.handlerId;
    }

    /**
     * Returns 0 when setMultiPlayerStrategyId was never called.
     */
    public int getMultiPlayerStrategyId() {
        return this.multiPlayerStrategyId;
    }

    public void setBackToOriginal(final boolean backToOriginal) {
        this.backToOriginal = backToOriginal;
    }

    public boolean isBackToOriginal() {
        return this.backToOriginal;
    }
}

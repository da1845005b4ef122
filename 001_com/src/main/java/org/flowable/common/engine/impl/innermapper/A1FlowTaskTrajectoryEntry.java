/*
 * MyBatis-Plus entity for one approval record row in A1_FLOW_TASK_TRAJECTORY.
 * A1UserTaskActivityBehavior fills one with a running status when a task is created. Both dates
 * serialize to JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package org.flowable.common.engine.impl.innermapper;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 任务轨迹（审批记录）
 */
@Data
@TableName("A1_FLOW_TASK_TRAJECTORY")
public class A1FlowTaskTrajectoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /**
     * These two column names differ from the field names, so they are mapped explicitly; the other
     * fields use MyBatis-Plus's default column naming.
     */
    @TableField("proc_inst_id")
    private String processInstanceId;

    @TableField("proc_def_id")
    private String processDefinitionId;

    /** 节点id */
    private String activityId;

    /** 节点类型：startEvent、userTask、parallelUserTask、sequentialUserTask */
    private String activityType;

    private String taskId;

    /** 来源任务 */
    private String sourceTaskId;

    private String taskTitle;

    private String assigneeId;

    private String assigneeName;

    private String opinion;

    /** 状态：running、动作编码等 */
    private String status;

    /** 状态说明 */
    private String statusVal;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
}

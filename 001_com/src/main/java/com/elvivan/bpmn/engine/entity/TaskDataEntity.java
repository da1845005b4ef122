/*
 * Maps ACT_RU_TASK columns, whose names end in an underscore, onto camel-case properties through
 * explicit TableId and TableField names. The fields marked exist = false are left out of the SQL
 * that MyBatis-Plus generates, so end time, title, business data and the starter can be carried in
 * from joined queries without ever being written back to the engine table.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 待办/已办任务（引擎任务表与流程实例主表的查询结果），属性名与引擎的 TaskEntityImpl 一致
 */
@Data
@TableName("ACT_RU_TASK")
public class TaskDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key column is named explicitly because the engine table uses ID_ rather than id.
     */
    @TableId("ID_")
    private String id;

    @TableField("NAME_")
    private String name;

    @TableField("TASK_DEF_KEY_")
    private String taskDefinitionKey;

    @TableField("ASSIGNEE_")
    private String assignee;

    @TableField("OWNER_")
    private String owner;

    /**
     * A boxed Integer, so a null column stays null instead of becoming 0.
     */
    @TableField("PRIORITY_")
    private Integer priority;

    @TableField("EXECUTION_ID_")
    private String executionId;

    @TableField("PROC_INST_ID_")
    private String processInstanceId;

    @TableField("PROC_DEF_ID_")
    private String processDefinitionId;

    @TableField("SCOPE_TYPE_")
    private String scopeType;

    @TableField("TENANT_ID_")
    private String tenantId;

    /**
     * All three task dates are written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("CREATE_TIME_")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("CLAIM_TIME_")
    private Date claimTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("DUE_DATE_")
    private Date dueDate;

    /** 已办任务的完成时间 */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(exist = false)
    private Date endTime;

    /** 流程标题 */
    @TableField(exist = false)
    private String processTitle;

    /**
     * Not a column of ACT_RU_TASK, so it is excluded from the inserts, updates and selects that
     * MyBatis-Plus generates.
     */
    @TableField(exist = false)
    private String businessId;

    @TableField(exist = false)
    private String businessType;

    /** 流程发起人 */
    @TableField(exist = false)
    private String startUserId;
}

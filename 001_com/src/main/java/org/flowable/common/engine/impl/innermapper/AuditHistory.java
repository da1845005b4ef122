/*
 * Result row of a query joining the trajectory table (alias traj) with a process record table
 * (alias a1pro). It returns each trajectory column together with the business id and type, the
 * process title and the process status. Each @TableField value carries its table alias, so the
 * column's source is explicit.
 */
package org.flowable.common.engine.impl.innermapper;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 审批历史（任务轨迹与流程实例的关联查询结果）
 */
@Data
public class AuditHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableField("traj.id")
    private String id;

    @TableField("traj.proc_inst_id")
    private String processInstanceId;

    @TableField("traj.activity_id")
    private String activityId;

    @TableField("traj.task_id")
    private String taskId;

    @TableField("traj.task_title")
    private String taskTitle;

    @TableField("traj.assignee_id")
    private String assigneeId;

    @TableField("traj.assignee_name")
    private String assigneeName;

    @TableField("traj.opinion")
    private String opinion;

    /**
     * This is the trajectory row's own status; the process-level status, from a different table,
     * is in processStatus.
     */
    @TableField("traj.status")
    private String status;

    @TableField("traj.status_val")
    private String statusVal;

    /**
     * Dates are written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, matching the trajectory entity.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("traj.create_time")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("traj.end_time")
    private Date endTime;

    @TableField("a1pro.business_id")
    private String businessId;

    @TableField("a1pro.business_type")
    private String businessType;

    @TableField("a1pro.proc_title")
    private String processTitle;

    /**
     * Renamed from status, because both joined tables have a status column.
     */
    @TableField("a1pro.status")
    private String processStatus;
}

/*
 * MyBatis-Plus entity for A1_FLOW_TASK_TRANSFER_LOG, with one row per task transfer. Each row
 * records the previous and new assignee (id and name), the opinion, the task, execution, process
 * instance and definition, and the task title. createTime serializes as yyyy-MM-dd HH:mm:ss in
 * GMT+8.
 */
package org.flowable.common.engine.impl.innermapper.transfertask;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 任务转办记录
 */
@Data
@TableName("A1_FLOW_TASK_TRANSFER_LOG")
public class TransferTaskLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus generates the id on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String previousAssigneeId;

    private String previousAssigneeName;

    private String newAssigneeId;

    private String newAssigneeName;

    private String opinion;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    /**
     * Explicit column names, as in the trajectory entity.
     */
    @TableField("proc_inst_id")
    private String processInstanceId;

    private String taskId;

    private String executionId;

    @TableField("proc_def_id")
    private String processDefinitionId;

    private String taskTitle;
}

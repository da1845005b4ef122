/*
 * Holds one transfer-task record as a serializable bean whose annotations carry the column
 * mapping, API documentation and date formats. Lombok @Data generates getters, setters, equals,
 * hashCode and toString. @Accessors(chain = true) makes every setter return the object, so calls
 * chain, e.g. new TransferTaskLog().setTaskId(t).setOpinion(o). Columns are qualified by two
 * aliases, trans for the transfer fields and a1pro for the business and process fields, so a
 * filled instance combines both sources; TransferTaskLogDao returns it as the row type of its
 * paged query. The id is generated by MyBatis-Plus (ASSIGN_ID) rather than by the database.
 * createTime is written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8 and parsed from request parameters
 * with the same pattern.
 */
package org.flowable.common.engine.impl.innermapper.transfertask;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 转办任务记录表
 */
@Data // 注入set()/get()/toString()/hashCode()/equals()方法
@Accessors(chain = true)
public class TransferTaskLog implements Serializable {

    /**
     * Fixed version number checked by Java serialization; kept at 1, data written before a field
     * change still deserializes, and fields absent from the stream stay null.
     */
    private static final long   serialVersionUID = 1L;
    /**
     * 转办记录ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @Schema(description = "trans.id")
    private String id;
    /**
     * 原有任务办理人id
     */
    @ApiModelProperty(value = "原有任务办理人id", position = 2)
    @Schema(description = "原有任务办理人id")
    @TableField(value = "trans.previous_assignee_id")
    private String previousAssigneeId;
    /**
     * 原有任务办理人
     */
    @ApiModelProperty(value = "原有任务办理人", position = 3)
    @Schema(description = "原有任务办理人")
    @TableField(value = "trans.previous_assignee_name")
    private String previousAssigneeName;
    /**
     * 新的任务处理人id
     */
    @ApiModelProperty(value = "新的任务处理人id", position = 4)
    @Schema(description = "新的任务处理人id")
    @TableField(value = "trans.new_assignee_id")
    private String newAssigneeId;
    /**
     * 新的任务处理人
     */
    @ApiModelProperty(value = "新的任务处理人", position = 5)
    @Schema(description = "新的任务处理人")
    @TableField(value = "trans.new_assignee_name")
    private String newAssigneeName;
    /**
     * 反馈意见
     */
    @ApiModelProperty(value = "反馈意见", position = 6)
    @Schema(description = "反馈意见")
    @TableField(value = "trans.opinion")
    private String opinion;
    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间", position = 7)
    @Schema(description = "创建时间")
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(value = "trans.create_time")
    private Date createTime;

    /**
     * Process instance id, at Swagger position 8 so it is listed after createTime. The fields down
     * to taskTitle still read trans columns. businessId, businessType, processTitle and
     * processStatus switch to the a1pro alias, and processStatus maps the plain a1pro.status
     * column.
     */
    @ApiModelProperty(value = "流程实例id", position = 8)
    @Schema(description = "流程实例id")
    @TableField(value = "trans.proc_inst_id")
    private String processInstanceId;
    /**
     * 任务ID
     */
    @ApiModelProperty(value = "任务ID", position = 9)
    @Schema(description = "任务ID")
    @TableField(value = "trans.task_id")
    private String taskId;
    /**
     * 执行流ID
     */
    @ApiModelProperty(value = "执行流Id", position = 10)
    @Schema(description = "执行流Id")
    @TableField(value = "trans.execution_id")
    private String executionId;
    /**
     * 流程定义id
     */
    @ApiModelProperty(value = "流程定义id", position = 11)
    @Schema(description = "流程定义id")
    @TableField(value = "trans.proc_def_id")
    private String processDefinitionId;
    /**
     * 标题
     */
    @ApiModelProperty(value = "标题", position = 12)
    @Schema(description = "标题")
    @TableField(value = "trans.task_title")
    private String taskTitle;
    /**
     * 业务Id
     */
    @ApiModelProperty(value = "业务Id", position = 13)
    @Schema(description = "业务Id")
    @TableField(value = "a1pro.business_id")
    private String businessId;
    /**
     * 业务类型
     */
    @ApiModelProperty(value = "业务类型", position = 14)
    @Schema(description = "业务类型")
    @TableField(value = "a1pro.business_type")
    private String businessType;
    /**
     * 流程标题
     */
    @ApiModelProperty(value = "流程标题", position = 15)
    @Schema(description = "流程标题")
    @TableField(value = "a1pro.proc_title")
    private String processTitle;
    /**
     * 状态
     */
    @ApiModelProperty(value = "状态", position = 16)
    @Schema(description = "状态")
    @TableField(value = "a1pro.status")
    private String processStatus;

}

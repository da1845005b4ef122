/*
 * Holds one receiver row of a read-circulation notice attached to a workflow task, mapped by
 * MyBatis-Plus to table A1_FLOW_TASK_COMMU_RECEIVER, with each field tied to its column through
 * @TableField. The row links process definition, instance, task, notice and batch ids to one
 * receiver, and records whether and when that receiver read the notice and any feedback opinion.
 * Lombok generates the accessors, and because of @Accessors(chain = true) setters return this, so
 * several fields can be set in one chained expression. @EqualsAndHashCode compares every field,
 * including id and the timestamps. The three Date fields are written to JSON as "yyyy-MM-dd
 * HH:mm:ss" in GMT+8, and Spring binds request parameters with the same pattern.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 送阅接收人
 */
@EqualsAndHashCode
@Data
@Accessors(chain = true)
@ApiModel(value = "A1_FLOW_TASK_COMMU_RECEIVER对象", description = "送阅表")
@TableName("A1_FLOW_TASK_COMMU_RECEIVER")
public class CommuReceiverEntity implements Serializable {
	/**
	 * Java serialization checks this value when reading an instance back, so changing it makes
	 * previously serialized copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With ASSIGN_ID, MyBatis-Plus generates a string id on insert when this field is still null,
	 * so new rows are saved without setting it.
	 */
	@Schema(description = "id")
	@TableId(type = IdType.ASSIGN_ID)
	private String id;

	/**
	 * 流程定义id
	 */
	@Schema(description = "流程定义id")
	@TableField("proc_def_id")
	@ApiModelProperty(value = "流程定义id", position = 2)
	private String processDefinitionId;
	/**
	 * 流程实例id
	 */
	@Schema(description = "流程实例id")
	@TableField("proc_inst_id")
	@ApiModelProperty(value = "流程实例id", position = 3)
	private String processInstanceId;
	/**
	 * 任务ID
	 */
	@Schema(description = "任务ID")
	@TableField("task_id")
	@ApiModelProperty(value = "任务ID", position = 4)
	private String taskId;
	/**
	 * 通知ID
	 */
	@Schema(description = "通知ID")
	@TableField("commu_id")
	@ApiModelProperty(value = "通知ID", position = 5)
	private String commuId;
	/**
	 * 通知人
	 */

	@Schema(description = "通知人")
	@TableField("commu")
	@ApiModelProperty(value = "通知人", position = 6)
	private String commu;
	/**
	 * 批次号
	 */
	@Schema(description = "批次号")
	@TableField("batch_id")
	@ApiModelProperty(value = "批次号", position = 7)
	private String batchId;
	/**
	 * 标题
	 */
	@Schema(description = "标题")
	@TableField("task_title")
	@ApiModelProperty(value = "标题",position = 8)
	private String taskTitle;

	/**
	 * 接收人ID
	 */
	@Schema(description = "接收人ID")
	@TableField("receiver_id")
	@ApiModelProperty(value = "接收人ID",position = 9)
	private String receiverId;

	/**
	 * 接收人
	 */
	@Schema(description = "接收人")
	@TableField("receiver")
	@ApiModelProperty(value = "接收人",position = 10)
	private String receiver;
	/**
	 * 已读
	 */
	@Schema(description = "已读")
	@TableField("is_read")
	@ApiModelProperty(value = "已读",position = 11)
	private Boolean read;

	/**
	 * 反馈意见
	 */
	@Schema(description = "反馈意见")
	@TableField("opinion")
	@ApiModelProperty(value = "反馈意见",position = 12)
	private String opinion;

	/**
	 * 接收时间
	 */
	@Schema(description = "接收时间\t")
	@TableField("receive_time")
	@ApiModelProperty(value = "接收时间\t",position = 14)
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date receiveTime;

	/**
	 * 读取时间
	 */
	@Schema(description = "读取时间")
	@TableField("read_time")
	@ApiModelProperty(value = "读取时间",position = 15)
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date readTime;

	/**
	 * 通知时间
	 */
	@Schema(description = "通知时间\t")
	@TableField("commu_time")
	@ApiModelProperty(value = "通知时间\t",position = 16)
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date commuTime;
}

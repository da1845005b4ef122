/*
 * Carries one row of a join between a receiver table aliased commu and a process table aliased
 * a1pro: who sent a notice on which task of which process instance, who receives it, whether and
 * when it was read and the feedback opinion, plus the process status, business id and type, and
 * title. Every mapped column is prefixed with one of these aliases, so the mapping only fits a
 * select that defines both. Lombok supplies the accessors and chained setters, and the three
 * timestamps share one text format for JSON output and form input.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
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
 * No table-name annotation is given; the alias-prefixed column names tie the fields to a query
 * that joins the two tables.
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@ApiModel(value = "A1_FLOW_TASK_COMMU_RECEIVER对象", description = "送阅表")
public class CommuReceiver implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * MyBatis-Plus assigns an id on insert when this is null; unlike the other fields, it has no
	 * column annotation, so it maps by its own name, not a commu.-prefixed one.
	 */
	@TableId(type = IdType.ASSIGN_ID)
	@Schema(description = "commu.id")
	private String id;

	@ApiModelProperty(value = "流程定义id", position = 2)
	@Schema(description = "流程定义id")
	@TableField(value = "commu.proc_def_id")
	private String processDefinitionId;

	@ApiModelProperty(value = "流程实例id", position = 3)
	@Schema(description = "流程实例id")
	@TableField(value = "commu.proc_inst_id")
	private String processInstanceId;

	@ApiModelProperty(value = "任务ID", position = 4)
	@Schema(description = "任务ID")
	@TableField(value = "commu.task_id")
	private String taskId;

	@ApiModelProperty(value = "通知ID", position = 5)
	@Schema(description = "通知ID")
	@TableField(value = "commu.commu_id")
	private String commuId;

	@ApiModelProperty(value = "通知人", position = 6)
	@Schema(description = "通知人")
	@TableField(value = "commu.commu")
	private String commu;
	
	@ApiModelProperty(value = "批次号", position = 7)
	@Schema(description = "批次号")
	@TableField(value = "commu.batch_id")
	private String batchId;

	@ApiModelProperty(value = "标题", position = 8)
	@Schema(description = "标题")
	@TableField(value = "commu.task_title")
	private String taskTitle;

	@ApiModelProperty(value = "接收人ID", position = 9)
	@Schema(description = "接收人ID")
	@TableField(value = "commu.receiver_id")
	private String receiverId;

	@ApiModelProperty(value = "接收人", position = 10)
	@Schema(description = "接收人")
	@TableField(value = "commu.receiver")
	private String receiver;

	/**
	 * A Boolean wrapper, so null means the column was not loaded. Because the type is the wrapper
	 * rather than primitive boolean, Lombok names the accessors getRead and setRead instead of
	 * isRead.
	 */
	@ApiModelProperty(value = "已读", position = 11)
	@Schema(description = "已读")
	@TableField(value = "commu.is_read")
	private Boolean read;

	@ApiModelProperty(value = "反馈意见", position = 12)
	@Schema(description = "反馈意见")
	@TableField(value = "commu.opinion")
	private String opinion;

	// 处查询结果

	@ApiModelProperty(value = "状态", position = 13)
	@Schema(description = "状态")
	@TableField(value = "a1pro.status")
	private String processStatus;

	/**
	 * Read from the a1pro alias, the process side of the join, like processStatus above and
	 * processTitle below.
	 */
	@ApiModelProperty(value = "业务Id", position = 5)
	@Schema(description = "业务Id")
	@TableField(value = "a1pro.business_id")
	private String businessId;

	@ApiModelProperty(value = "业务类型", position = 6)
	@Schema(description = "业务类型")
	@TableField(value = "a1pro.business_type")
	private String businessType;

	/**
	 * Each of the three timestamps is rendered to JSON in GMT+8 as yyyy-MM-dd HH:mm:ss and parsed
	 * from request parameters with that same pattern.
	 */
	@ApiModelProperty(value = "接收时间	", position = 14)
	@Schema(description = "接收时间	")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField(value = "commu.receive_time")
	private Date receiveTime;

	@ApiModelProperty(value = "读取时间", position = 15)
	@Schema(description = "读取时间")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField(value = "commu.read_time")
	private Date readTime;

	@ApiModelProperty(value = "通知时间	", position = 16)
	@Schema(description = "通知时间	")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField(value = "commu.commu_time")
	private Date commuTime;

	/**
	 * Taken from the process row, not the receiver row, so it can differ from taskTitle.
	 */
	@ApiModelProperty(value = "流程标题", position = 17)
	@Schema(description = "流程标题")
	@TableField(value = "a1pro.proc_title")
	private String processTitle;

}

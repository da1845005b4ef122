/*
 * Holds one logged SQL execution as a MyBatis-Plus entity for table A1_FLOW_SQL_LOG: the statement
 * text, the mapper statement id and resource it came from, its command type, how long it ran and
 * when the record was made. Lombok generates the accessors, and the schema annotations describe
 * the fields for API docs.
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
 * Setters return this, so calls can chain; equals and hashCode compare only the fields declared
 * here.
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@TableName("A1_FLOW_SQL_LOG")
@ApiModel(value = "A1_FLOW_SQL_LOG对象", description = "SQL执行日志表")
public class A1FlowSqlLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When an insert leaves this null, MyBatis-Plus assigns an id itself.
	 */
	@TableId(type = IdType.ASSIGN_ID)
	@Schema(description = "主键id")
	private String id;

	@ApiModelProperty(value = "sql", position = 2)
	@Schema(description = "sql")
	@TableField(value = "sql_content")
	private String sqlContent;

	@ApiModelProperty(value = "xml标签Id", position = 3)
	@Schema(description = "xml标签Id")
	@TableField(value = "mapped_statement_id")
	private String mappedStatementId;


	@ApiModelProperty(value = "资源路径", position = 4)
	@Schema(description = "资源路径")
	@TableField(value = "resource_path")
	private String resourcePath;

	/**
	 * Elapsed time in milliseconds; being an Integer, it stays null when no timing was set.
	 */
	@ApiModelProperty(value = "执行时间(毫秒)", position = 6)
	@Schema(description = "执行时间(毫秒)")
	@TableField(value = "cost_time")
	private Integer costTime;

	@ApiModelProperty(value = "sql类型", position = 7)
	@Schema(description = "sql类型")
	@TableField(value = "sql_command_type")
	private String sqlCommandType;

	/**
	 * Rendered to JSON in GMT+8 whatever the server zone, and parsed from form input with the same
	 * pattern.
	 */
	@ApiModelProperty(value = "创建时间", position = 8)
	@Schema(description = "创建时间")
	@TableField(value = "create_time")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createTime;

}

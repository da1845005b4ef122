/*
 * Maps one row of A1_FLOW_INSTANCE, the business-side record kept beside an engine process
 * instance, holding its title, business keys, status, starter and timestamps; chained setters
 * return the same object, so the runtime service can build a row fluently before saving it.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 流程实例主表
 */
@Data
@Accessors(chain = true)
@TableName("A1_FLOW_INSTANCE")
public class A1FlowInstanceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus put a generated id into this key on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /**
     * The column is named explicitly because the property name does not match proc_inst_id.
     */
    @TableField("proc_inst_id")
    private String processInstanceId;

    @TableField("proc_def_id")
    private String processDefinitionId;

    /** 流程标题 */
    @TableField("proc_title")
    private String processTitle;

    /** 业务id */
    private String businessId;

    /** 业务类型 */
    private String businessType;

    /** 状态 {@link com.elvivan.bpmn.engine.enums.FlowInstanceEnum} */
    private String status;

    /** 发起人id */
    private String createById;

    /** 发起人 */
    private String createBy;

    private String tenant;

    /**
     * Written to JSON in GMT+8 with second precision, whatever the server time zone.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("proc_end_time")
    private Date processEndTime;
}

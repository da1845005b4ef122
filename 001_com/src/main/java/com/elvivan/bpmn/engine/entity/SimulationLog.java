/*
 * Row of A1_FLOW_SIMULATION_LOG that links a business key and a model id to the process instance
 * started for them, with its creation time; ASSIGN_ID fills the id on insert.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 流程仿真记录
 */
@Data
@TableName("A1_FLOW_SIMULATION_LOG")
public class SimulationLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String businessKey;

    private String modelId;

    private String processInstanceId;

    private Date createTime;
}

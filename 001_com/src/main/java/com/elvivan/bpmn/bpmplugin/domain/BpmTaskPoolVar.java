/*
 * Serializable Lombok bean that stores one named string variable for a pool distribution batch.
 */
package com.elvivan.bpmn.bpmplugin.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 任务池变量
 */
@Data
public class BpmTaskPoolVar implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These constants equal Flowable's multi-instance counter variable names.
     */
    public static final String NUMBER_OF_ACTIVE_INSTANCES = "nrOfActiveInstances";

    public static final String NUMBER_OF_COMPLETED_INSTANCES = "nrOfCompletedInstances";

    private String id;

    private String procInstId;

    private String batchId;

    private String varName;

    private String varVal;
}

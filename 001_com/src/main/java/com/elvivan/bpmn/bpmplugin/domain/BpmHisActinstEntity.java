/*
 * Serializable Lombok bean that mirrors one activity instance row.
 */
package com.elvivan.bpmn.bpmplugin.domain;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 活动实例（ACT_HI_ACTINST / ACT_RU_ACTINST 的行）
 */
@Data
public class BpmHisActinstEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * rev is a primitive int, so a missing value reads as 0. transactionOrder and duration are
     * boxed and can stay null.
     */
    private int rev;

    private String procDefId;

    private String procInstId;

    private String executionId;

    private String actId;

    private String taskId;

    private String callProcInstId;

    private String actName;

    private String actType;

    private String assignee;

    private Date startTime;

    private Date endTime;

    private Integer transactionOrder;

    private Long duration;

    private String deleteReason;

    private String tenantId;
}

/*
 * Serializable Lombok bean for one part of a batch. It is tied to its batch through batchId and to
 * an engine scope through scopeId, subScopeId and scopeType.
 */
package com.elvivan.bpmn.batch.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 引擎批处理分片（FLW_RU_BATCH_PART 的行）
 */
@Data
public class BatchPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Integer rev;

    private String batchId;

    private String type;

    private String scopeId;

    private String subScopeId;

    private String scopeType;

    private String searchKey;

    private String searchKey2;

    private String status;

    private String resultDocId;

    /**
     * Both timestamps serialize as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date completeTime;

    private String tenantId;
}

/*
 * Serializable Lombok bean that mirrors one engine batch row with its status and search keys, plus
 * a nested object for the batch document row.
 */
package com.elvivan.bpmn.batch.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 引擎批处理（FLW_RU_BATCH 的行）
 */
@Data
public class Batch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Integer rev;

    private String batchType;

    private String batchSearchKey;

    private String batchSearchKey2;

    /**
     * Both timestamps serialize as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date completeTime;

    private String status;

    private String batchDocId;

    private String tenantId;

    /** 批处理文档 */
    private BatchByteArrayEntityImpl batchByteArrayEntity;
}

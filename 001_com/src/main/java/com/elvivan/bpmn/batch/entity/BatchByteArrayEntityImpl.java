/*
 * Serializable Lombok bean for one byte-array row; @Data's equals compares the bytes field by
 * content.
 */
package com.elvivan.bpmn.batch.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 批处理文档（ACT_GE_BYTEARRAY 的行）
 */
@Data
public class BatchByteArrayEntityImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Integer rev;

    private String name;

    private String deploymentId;

    private byte[] bytes;
}

/*
 * Serializable Lombok bean that pairs a description text with a count, which defaults to 0.
 */
package com.elvivan.bpmn.batch.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 引擎作业处理器
 */
@Data
public class JobVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 说明 */
    private String desc;

    private int count;
}

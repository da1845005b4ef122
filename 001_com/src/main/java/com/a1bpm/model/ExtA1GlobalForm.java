/*
 * Serializable Lombok bean for one form configuration entry of the designer: its value, name, type
 * and parent flow key.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计器表单配置（extA1:GlobalForm）
 */
@Data
public class ExtA1GlobalForm implements Serializable {

    private String id;

    private String formValue;

    private String name;

    private String parentFlowKey;

    private String type;
}

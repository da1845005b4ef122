/*
 * Serializable Lombok bean for one extension attribute of a designer node, linked to its node
 * through nodeId.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计器节点扩展属性（extA1:ExtAttribute），如 adHocInit
 */
@Data
public class ExtA1Attribute implements Serializable {

    private String id;

    private String name;

    private String nodeId;

    private String val;

    private String flag;
}

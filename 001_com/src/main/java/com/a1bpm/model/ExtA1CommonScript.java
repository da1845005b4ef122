/*
 * Serializable Lombok bean that ties a set of script texts to one node through nodeId; @Data
 * generates the getters, setters, equals and hashCode.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计器节点事件脚本（extA1:CommonScript），每个属性是一段 groovy 脚本
 */
@Data
public class ExtA1CommonScript implements Serializable {

    private String id;

    private String nodeId;

    private String previous;

    private String complete;

    private String invalid;

    private String revoke;

    private String backToNode;

    private String transactionUrge;

    private String deleted;
}

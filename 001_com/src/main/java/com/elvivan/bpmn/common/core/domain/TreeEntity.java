/*
 * Serializable base for tree nodes linked by id and parentId. children starts empty, so
 * TreeUtils.loadTree can append to it without a null check.
 */
package com.elvivan.bpmn.common.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 树实体
 */
@Data
public class TreeEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String parentId;

    private List<T> children = new ArrayList<>();
}

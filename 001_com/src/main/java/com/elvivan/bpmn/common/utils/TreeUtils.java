/*
 * Links a flat list into a tree in two passes: it first indexes nodes by id, then attaches each
 * node to its parent or collects it as a root.
 */
package com.elvivan.bpmn.common.utils;

import com.elvivan.bpmn.common.core.domain.TreeEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树工具类：按 id / parentId 将平铺列表组装为树
 */
public class TreeUtils {

    public static <T extends TreeEntity<T>> List<T> loadTree(List<T> list) {
        Map<String, T> nodes = new LinkedHashMap<>();
        for (T node : list) {
            // For a duplicate id the last node wins, and all children with that parentId attach to
            // it.
            nodes.put(node.getId(), node);
        }
        List<T> roots = new ArrayList<>();
        for (T node : list) {
            // A null or unmatched parentId makes the node a root. Input order is kept among roots
            // and among each parent's children.
            T parent = node.getParentId() == null ? null : nodes.get(node.getParentId());
            if (parent == null) {
                roots.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        return roots;
    }
}

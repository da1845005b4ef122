/*
 * Parses an EL expression's text into a syntax tree, with method invocations and varargs enabled,
 * and flattens it into a list. Each node is added before its children, and the children are
 * visited by index from 0 to the node's cardinality.
 */
package org.flowable.common.engine.impl.de.odysseus.el.tree;

import java.util.ArrayList;
import java.util.List;

import org.flowable.common.engine.impl.de.odysseus.el.tree.impl.Builder;
import org.flowable.common.engine.impl.javax.el.ValueExpression;

/**
 * 递归遍历表达式语法树
 */
public class RecursivelyNode {

    /**
     * 表达式语法树的全部节点（先序：父节点在前，子节点按顺序在后）
     */
    public static List<Node> search(ValueExpression valueExpression) {
        // Only the expression text is reparsed here; nothing else from the ValueExpression is
        // used.
        Node root = new Builder(Builder.Feature.METHOD_INVOCATIONS, Builder.Feature.VARARGS).build(valueExpression.getExpressionString()).getRoot();
        List<Node> nodeList = new ArrayList<>();
        collect(root, nodeList);
        return nodeList;
    }

    /**
     * A leaf has cardinality 0, so it adds only itself.
     */
    private static void collect(Node node, List<Node> nodeList) {
        nodeList.add(node);
        for (int i = 0; i < node.getCardinality(); i++) {
            collect(node.getChild(i), nodeList);
        }
    }
}

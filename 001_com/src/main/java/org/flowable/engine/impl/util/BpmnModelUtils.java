/*
 * Walks a BPMN model's sequence flows in both directions. Forward, it lists every simple path
 * between two node ids by depth-first search, backtracking over one shared list. Backward, it
 * collects the nearest non-gateway predecessors of a node using a shared visited set. getPreNodeId
 * keeps only the user tasks among those predecessors, and getPreNodeInfo appends each
 * predecessor's id, name and class name to the caller's list.
 */
package org.flowable.engine.impl.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.StartEvent;
import org.flowable.bpmn.model.UserTask;

/**
 * 流程模型节点路径工具
 */
public class BpmnModelUtils {

    /**
     * 主流程的开始节点（无事件定义的开始事件优先）
     */
    public static FlowElement getStartFlowElement(BpmnModel bpmnModel) {
        List<StartEvent> startEvents = bpmnModel.getMainProcess().findFlowElementsOfType(StartEvent.class, false);
        // A start event without event definitions wins; otherwise the first one found is used, and
        // null if there is none. For example, with a timer start and a plain start, the plain one
        // is returned.
        return startEvents.stream().filter(startEvent -> startEvent.getEventDefinitions().isEmpty()).findFirst()
                .orElse(startEvents.isEmpty() ? null : startEvents.get(0));
    }

    /**
     * 沿连线从 fromId 到 toId 的全部路径（节点id，含首尾；同一路径不重复经过节点，循环不会无限展开）
     */
    public static List<List<String>> findAllPathsById(Map<String, FlowElement> flowElementMap, String fromId, String toId) {
        List<List<String>> paths = new ArrayList<>();
        findPaths(flowElementMap, fromId, toId, new LinkedList<>(), paths);
        return paths;
    }

    private static void findPaths(Map<String, FlowElement> flowElementMap, String nodeId, String toId, LinkedList<String> path, List<List<String>> paths) {
        // A node already on the current path ends the branch, so a loop A→B→A never adds A twice
        // to one path and the recursion stays finite; a node may still appear on separate paths.
        if (path.contains(nodeId)) {
            return;
        }
        path.addLast(nodeId);
        // Reaching toId stores a copy of the path and goes no further. Ids absent from the map, or
        // ids of elements that are not flow nodes, are dead ends.
        if (nodeId.equals(toId)) {
            paths.add(new ArrayList<>(path));
        } else if (flowElementMap.get(nodeId) instanceof FlowNode flowNode) {
            for (SequenceFlow outgoing : flowNode.getOutgoingFlows()) {
                findPaths(flowElementMap, outgoing.getTargetRef(), toId, path, paths);
            }
        }
        // Removing the node on return lets sibling branches reuse the list: with A→B→D and A→C→D,
        // a search from A to D gives [A, B, D] and [A, C, D].
        path.removeLast();
    }

    /**
     * 节点前面的用户任务节点id（越过网关向前找）
     */
    public static List<String> getPreNodeId(BpmnModel bpmnModel, String nodeId) {
        List<String> preNodeIds = new ArrayList<>();
        for (FlowNode preNode : getPreNodes(bpmnModel, nodeId)) {
            // Predecessors that are not user tasks, such as start events or service tasks, are
            // dropped rather than walked past.
            if (preNode instanceof UserTask) {
                preNodeIds.add(preNode.getId());
            }
        }
        return preNodeIds;
    }

    /**
     * 节点前面的节点（越过网关向前找，开始事件也算），放入 nodeInfoList
     */
    public static void getPreNodeInfo(BpmnModel bpmnModel, String nodeId, List<NodeInfo> nodeInfoList) {
        for (FlowNode preNode : getPreNodes(bpmnModel, nodeId)) {
            nodeInfoList.add(new NodeInfo(preNode.getId(), preNode.getName(), preNode.getClass().getSimpleName()));
        }
    }

    private static List<FlowNode> getPreNodes(BpmnModel bpmnModel, String nodeId) {
        List<FlowNode> preNodes = new ArrayList<>();
        if (bpmnModel.getFlowElement(nodeId) instanceof FlowNode flowNode) {
            collectPreNodes(bpmnModel, flowNode, new HashSet<>(), preNodes);
        }
        return preNodes;
    }

    private static void collectPreNodes(BpmnModel bpmnModel, FlowNode flowNode, Set<String> visited, List<FlowNode> preNodes) {
        for (SequenceFlow incoming : flowNode.getIncomingFlows()) {
            // The visited set is shared across the whole walk, so a node reachable through two
            // gateways is reported once and gateway cycles end. Sources that are not flow nodes
            // are skipped.
            if (visited.add(incoming.getSourceRef()) && bpmnModel.getFlowElement(incoming.getSourceRef()) instanceof FlowNode source) {
                // For T1→G→T2, the predecessor of T2 is T1, not the gateway G.
                if (source instanceof Gateway) {
                    collectPreNodes(bpmnModel, source, visited, preNodes);
                } else {
                    preNodes.add(source);
                }
            }
        }
    }

    /**
     * 前置节点信息
     */
    @Data
    @AllArgsConstructor
    public static class NodeInfo {
        private String nodeId;
        private String nodeName;
        /** 节点类型：UserTask、StartEvent、ServiceTask ... */
        private String nodeType;
    }
}

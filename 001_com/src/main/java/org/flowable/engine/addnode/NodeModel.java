/*
 * Serializable description of a node to insert into a process instance: its id, comma-separated
 * user ids, name, the nodes before and after it, its type, and optional countersign settings.
 * NodeElementModel builds the engine objects from it.
 */
package org.flowable.engine.addnode;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 要向流程实例添加的节点
 */
@Data
@NoArgsConstructor
public class NodeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** 处理人（逗号分隔） */
    private String userIds;

    private String name;

    /** 前一个节点 */
    private String preNodeId;

    /** 后一个节点 */
    private String nextNodeId;

    private NodeElementModel.NodeType nodeType;

    private SignNodeInfo signNodeInfo;

    /**
     * Leaves signNodeInfo null, which NodeElementModel treats as a 100 percent pass ratio for
     * multi-instance types.
     */
    public NodeModel(String id, String userIds, String name, String preNodeId, String nextNodeId, NodeElementModel.NodeType nodeType) {
        this.id = id;
        this.userIds = userIds;
        this.name = name;
        this.preNodeId = preNodeId;
        this.nextNodeId = nextNodeId;
        this.nodeType = nodeType;
    }
}

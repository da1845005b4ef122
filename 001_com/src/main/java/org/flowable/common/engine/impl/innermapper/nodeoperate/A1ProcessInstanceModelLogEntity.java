/*
 * Serializable row of the added-node log, read and written by A1ProcessInstanceLogDao through
 * properties that match its column aliases. preNodeId and nextNodeId name the nodes the added node
 * sits between.
 */
package org.flowable.common.engine.impl.innermapper.nodeoperate;

import java.io.Serializable;

import lombok.Data;

/**
 * 实例动态添加节点记录
 */
@Data
public class A1ProcessInstanceModelLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 添加的节点id */
    private String nodeId;

    private String name;

    private String preNodeId;

    private String nextNodeId;

    private String procDefId;

    private String procId;

    /** 节点类型 {@link org.flowable.engine.addnode.NodeElementModel.NodeType#getName()} */
    private String nodeType;

    private String nodeInfo;
}

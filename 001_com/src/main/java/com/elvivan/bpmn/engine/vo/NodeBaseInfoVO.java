/*
 * Pairs a numeric id with the list of NodeBaseInfo settings, one entry per node; the list stays
 * null until set.
 */
package com.elvivan.bpmn.engine.vo;

import java.util.List;

public class NodeBaseInfoVO {

    private Long id;
    private List<NodeBaseInfo> nodeBaseInfos;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<NodeBaseInfo> getNodeBaseInfos() {
        return nodeBaseInfos;
    }

    public void setNodeBaseInfos(List<NodeBaseInfo> nodeBaseInfos) {
        this.nodeBaseInfos = nodeBaseInfos;
    }
}

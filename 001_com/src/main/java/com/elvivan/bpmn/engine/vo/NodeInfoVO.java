/*
 * Wraps a single array of node strings, which stays null until set.
 */
package com.elvivan.bpmn.engine.vo;

public class NodeInfoVO{

    private String[] nodeInfos;
    public String[] getNodeInfos() {
        return nodeInfos;
    }
    public void setNodeInfos(String[] nodeInfos) {
        this.nodeInfos = nodeInfos;
    }
}

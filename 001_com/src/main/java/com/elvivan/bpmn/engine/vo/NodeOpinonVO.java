/*
 * Serializable holder for an XML string, the opinions recorded per instance flow and a list of
 * sequence-flow ids, all null until their setters run.
 */
package com.elvivan.bpmn.engine.vo;

import java.io.Serializable;
import java.util.List;

public class NodeOpinonVO implements Serializable {

    /**
     * Because the name starts with two capitals, getXML/setXML map to the bean property XML, not
     * xML.
     */
    private String XML;
    private List<InstanceFlowOpinions> instanceFlowOpinionsList;
    private List<String> sequenceFlowIds;

    public String getXML() {
        return XML;
    }

    public void setXML(String XML) {
        this.XML = XML;
    }

    public List<InstanceFlowOpinions> getInstanceFlowOpinionsList() {
        return instanceFlowOpinionsList;
    }

    public void setInstanceFlowOpinionsList(List<InstanceFlowOpinions> instanceFlowOpinionsList) {
        this.instanceFlowOpinionsList = instanceFlowOpinionsList;
    }

    public List<String> getSequenceFlowIds() {
        return sequenceFlowIds;
    }

    public void setSequenceFlowIds(List<String> sequenceFlowIds) {
        this.sequenceFlowIds = sequenceFlowIds;
    }
}

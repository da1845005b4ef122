/*
 * Parses leave.bpmn20.xml from the test classpath with Flowable's BpmnXMLConverter. It then checks
 * BpmnModelUtils against that model: the start element, every path between two nodes that does not
 * repeat a node, and the nodes that come before a given node.
 */
package org.flowable.engine.impl.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;

import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.junit.jupiter.api.Test;

class BpmnModelUtilsTest {

    @Test
    void pathsAndPreviousNodesAcrossGatewaysAndLoop() throws Exception {
        BpmnModel model;
        try (InputStream in = getClass().getResourceAsStream("/bpmn/leave.bpmn20.xml")) {
            model = new BpmnXMLConverter().convertToBpmnModel(XMLInputFactory.newInstance().createXMLStreamReader(in));
        }

        assertThat(BpmnModelUtils.getStartFlowElement(model).getId()).isEqualTo("start");
        // hr -> gwBack -> apply 是回路，每条路径不重复经过节点
        assertThat(BpmnModelUtils.findAllPathsById(model.getMainProcess().getFlowElementMap(), "start", "hr"))
                .containsExactlyInAnyOrder(List.of("start", "apply", "gw", "manager", "hr"), List.of("start", "apply", "gw", "hr"));

        // Gateways are passed over, so hr's predecessors are the tasks before gw on each path
        // (manager and apply), not gw itself.
        assertThat(BpmnModelUtils.getPreNodeId(model, "hr")).containsExactlyInAnyOrder("manager", "apply");
        assertThat(BpmnModelUtils.getPreNodeId(model, "apply")).containsExactly("hr");

        List<BpmnModelUtils.NodeInfo> nodeInfos = new ArrayList<>();
        // getPreNodeInfo fills the list passed in instead of returning one. Unlike getPreNodeId
        // for apply, its result also holds the start event.
        BpmnModelUtils.getPreNodeInfo(model, "apply", nodeInfos);
        assertThat(nodeInfos).extracting(BpmnModelUtils.NodeInfo::getNodeId).containsExactlyInAnyOrder("start", "hr");
    }
}

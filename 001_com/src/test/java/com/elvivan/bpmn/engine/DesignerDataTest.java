/*
 * Checks that the extA1 designer data in one BPMN resource survives an XML round trip through
 * A1BpmnXMLConverter, a deployment, and a reparse after the process definition cache is cleared.
 * The first test parses, writes and parses again, then reads every kind of extA1 data through
 * ExtA1Data.of. The second test deploys the same bytes and compares the model served from the
 * cache with the model rebuilt after the cache is cleared. Both tests read the resource through
 * designerXml.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.a1bpm.model.ExtA1Data;

import java.io.IOException;
import java.io.InputStream;

import org.flowable.bpmn.converter.A1BpmnXMLConverter;
import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.impl.util.io.BytesStreamSource;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 设计器扩展数据（extA1）：转换往返、部署后和缓存失效重新解析后都留在模型上
 */
@SpringBootTest
class DesignerDataTest {

    private static final String RESOURCE = "bpmn/extA1-leave.bpmn20.xml";

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;

    @Test
    void converterKeepsEveryKindOfDesignerDataThroughXml() throws IOException {
        // The engine's A1 subclass of the converter is used because the assertions read extA1 data
        // from the model it produces.
        BpmnXMLConverter converter = new A1BpmnXMLConverter();
        // The two false flags turn off schema validation and the safe-XML option of Flowable's
        // converter for this parse.
        BpmnModel first = converter.convertToBpmnModel(new BytesStreamSource(designerXml()), false, false);
        assertThat(ExtA1Data.of(first).getExtA1Globals()).extracting(g -> g.get("url")).containsExactly("http://localhost/notify");

        // The model is written back to XML and parsed again, so the assertions below check what
        // survived writing, not just the first parse.
        byte[] xml = converter.convertToXML(first);
        ExtA1Data data = ExtA1Data.of(converter.convertToBpmnModel(new BytesStreamSource(xml), false, false));

        assertThat(data.getExtA1Properties().getSubjectRule()).isEqualTo("{startUserName}的请假");
        assertThat(data.getExtA1Buttons()).extracting("alias").containsExactly("agree", "backToNode");
        assertThat(data.getExtA1UserRule()).extracting("specId").containsExactly("u1,u2");
        assertThat(data.getExtA1UserProperty()).extracting("executor").containsExactly("skipExecutorEmpty");
        assertThat(data.getExtA1CommonScripts()).extracting("complete").containsExactly("execution.setVariable('checked', true)");
        assertThat(data.getExtA1GlobalForms()).extracting("formValue").containsExactly("leaveForm");
        assertThat(data.getExtA1Attributes()).extracting("name", "val").containsExactly(tuple("adHocInit", "true"));
        assertThat(data.getExtA1SignNodes()).extracting("signScale", "doUserId").containsExactly(tuple("60", "u1,u2"));
    }

    @Test
    void deployedModelKeepsDesignerDataAlsoAfterCacheMiss() throws IOException {
        // The resource name ends in .bpmn20.xml, which is the suffix Flowable uses to parse a
        // deployment resource as a process definition; schema validation is turned off for this
        // deployment.
        String deploymentId = repositoryService.createDeployment().addBytes("extA1-leave.bpmn20.xml", designerXml())
                .disableSchemaValidation().deploy().getId();
        String defId = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult().getId();

        BpmnModel deployed = repositoryService.getBpmnModel(defId);
        assertThat(ExtA1Data.of(deployed).getExtA1UserRule()).extracting("nodeId").containsExactly("approve");

        // Clearing the cache forces the next getBpmnModel call to rebuild the model from the
        // stored deployment, and the isNotSameAs check confirms that it did.
        processEngineConfiguration.getProcessDefinitionCache().clear();
        BpmnModel reparsed = repositoryService.getBpmnModel(defId);
        assertThat(reparsed).isNotSameAs(deployed);
        assertThat(ExtA1Data.of(reparsed).getExtA1UserRule()).extracting("specId").containsExactly("u1,u2");
        assertThat(ExtA1Data.of(reparsed).getExtA1Buttons()).extracting("btnName").containsExactly("同意", "驳回");
    }

    /**
     * Reads the whole classpath resource; if the resource is missing, getResourceAsStream returns
     * null and readAllBytes fails with a NullPointerException.
     */
    private static byte[] designerXml() throws IOException {
        try (InputStream in = DesignerDataTest.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            return in.readAllBytes();
        }
    }
}

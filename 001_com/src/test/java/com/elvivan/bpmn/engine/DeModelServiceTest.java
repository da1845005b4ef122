/*
 * Checks the DeModelService life cycle of a model against the engine: saving designer XML,
 * publishing it as a Flowable deployment, refusing to publish, saving process configs and copying
 * them. Models are saved through saveDesignerModel, or as configs without XML. Each test then
 * reads the stored row back through the service, or through RepositoryService for the deployed
 * definition. Business types are made distinct with IdWorker, so the queries by business type only
 * see the rows of their own test.
 */
package com.elvivan.bpmn.engine;

import static com.elvivan.bpmn.engine.ApiModelResourceTest.TENANT;
import static com.elvivan.bpmn.engine.ApiModelResourceTest.designerXml;
import static com.elvivan.bpmn.engine.ApiModelResourceTest.newKey;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.util.List;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DeModelServiceTest {

    @Autowired
    private DeModelService deModelService;

    @Autowired
    private RepositoryService repositoryService;

    /**
     * The modelError value is stored on the model; as the tests below show, 0 allows publishing
     * and 1 makes publishModel refuse with an error message.
     */
    private DeModelEntity saveDesignerModel(int modelError) throws Exception {
        DeModelDTO dto = new DeModelDTO();
        dto.setXml(designerXml());
        dto.setModelKey(newKey());
        dto.setName("请假");
        dto.setModelError(modelError);
        return deModelService.saveBpmnModel(dto, "u1", "tester", TENANT);
    }

    @Test
    void publishDeploysDesignerXmlWithExtA1Elements() throws Exception {
        DeModelEntity model = saveDesignerModel(0);
        deModelService.publishModel(model.getId(), "u1", "tester", TENANT);

        // The row is read again because publishing updates the stored model with its status and
        // the ids of the deployment it created.
        DeModelEntity published = deModelService.getById(model.getId());
        assertThat(published.getStatus()).isEqualTo("published");
        // The published row must point at the real Flowable definition: same deployment, same
        // version and same tenant; the key "leave" comes from the process id in the designer XML.
        ProcessDefinition def = repositoryService.getProcessDefinition(published.getDefId());
        assertThat(def.getDeploymentId()).isEqualTo(published.getDeployId());
        assertThat(def.getVersion()).isEqualTo(published.getVersion());
        assertThat(def.getKey()).isEqualTo("leave");
        assertThat(def.getTenantId()).isEqualTo(TENANT);

        // Only the model id and XML are set, so this save updates the existing model; because that
        // model is already published, its status becomes "republishing".
        DeModelDTO again = new DeModelDTO();
        again.setModelId(model.getId());
        again.setXml(designerXml());
        assertThat(deModelService.saveBpmnModel(again, "u1", "tester", TENANT).getStatus()).isEqualTo("republishing");
    }

    @Test
    void publishRefusesModelWithErrorsOrNoDiagram() throws Exception {
        String withErrors = saveDesignerModel(1).getId();
        assertThatThrownBy(() -> deModelService.publishModel(withErrors, "u1", "tester", TENANT)).hasMessage("流程图有错误，请处理之后再发布！");

        // A config is saved without any XML, which is what gives the "no diagram" refusal when it
        // is published.
        DeModelEntity config = new DeModelEntity();
        config.setBusinessType("bt" + IdWorker.getIdStr());
        config.setName("配置");
        String noDiagram = deModelService.saveProcessConfig(config, "u1", "tester", TENANT).getId();
        assertThatThrownBy(() -> deModelService.publishModel(noDiagram, "u1", "tester", TENANT)).hasMessage("流程图不存在！");
    }

    @Test
    void saveProcessConfigAndCopy() {
        String businessType = "bt" + IdWorker.getIdStr();
        DeModelEntity config = new DeModelEntity();
        config.setBusinessType(businessType);
        config.setProcessExpression("amount > 10");
        // Without a name, saveProcessConfig refuses the config before storing anything.
        assertThatThrownBy(() -> deModelService.saveProcessConfig(config, "u1", "tester", TENANT)).hasMessage("模型名称缺失！");

        config.setName("报销");
        DeModelEntity created = deModelService.saveProcessConfig(config, "u1", "tester", TENANT);
        // The generated model key is the business type followed by an underscore and a suffix.
        assertThat(created.getModelKey()).startsWith(businessType + "_");
        // Setting the id turns the next save into an update of the same row, which the changed
        // expression read back below confirms.
        config.setId(created.getId());
        config.setProcessExpression("amount > 20");
        deModelService.saveProcessConfig(config, "u1", "tester", TENANT);
        assertThat(deModelService.getById(created.getId()).getProcessExpression()).isEqualTo("amount > 20");

        deModelService.copy(config, "u2", "copier", TENANT);
        List<DeModelEntity> models = deModelService.lambdaQuery().eq(DeModelEntity::getBusinessType, businessType).list();
        assertThat(models).hasSize(2);
        // The copy is the one row for this business type whose id differs from the original.
        DeModelEntity copy = models.stream().filter(m -> !m.getId().equals(created.getId())).findFirst().orElseThrow();
        assertThat(copy.getModelKey()).startsWith(businessType + "_").isNotEqualTo(created.getModelKey());
        // The copy keeps the name and expression, starts again with status "new" and records the
        // copying user u2 as its creator.
        assertThat(copy).extracting(DeModelEntity::getName, DeModelEntity::getProcessExpression, DeModelEntity::getStatus, DeModelEntity::getCreateById)
                .containsExactly("报销", "amount > 20", "new", "u2");
    }
}

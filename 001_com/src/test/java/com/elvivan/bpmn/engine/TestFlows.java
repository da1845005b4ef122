/*
 * Shared fixture for the engine tests. It reads a BPMN file from the classpath, saves and
 * publishes it as a designer model under a unique key, and starts an instance as u3 with
 * organisation o2 and a fresh business id. publishAndStartExpense chains all three steps for the
 * expense model.
 */
package com.elvivan.bpmn.engine;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;

/**
 * 测试用：保存并发布设计器模型，由王强(u3, 研发部)发起
 */
public final class TestFlows {

    private TestFlows() {
    }

    public static String xml(String resource) throws IOException {
        // Reads from the test classpath as UTF-8.
        return new ClassPathResource(resource).getContentAsString(StandardCharsets.UTF_8);
    }

    /** 保存并发布设计器模型 */
    public static DeModelEntity publish(DeModelService deModelService, String xml, String modelKey, String tenant) {
        DeModelDTO dto = new DeModelDTO();
        dto.setXml(xml);
        // The IdWorker suffix makes the key unique, so every call publishes a separate model even
        // for the same file. The plain key becomes the name.
        dto.setModelKey(modelKey + "_" + IdWorker.getIdStr());
        dto.setName(modelKey);
        dto.setModelError(0);
        DeModelEntity model = deModelService.saveBpmnModel(dto, "admin", "管理员", tenant);
        // Publishing goes by the saved model's id, and the published entity is what the start
        // methods take.
        return deModelService.publishModel(model.getId(), "admin", "管理员", tenant);
    }

    /** 王强(u3, 研发部)发起 */
    public static A1FlowInstanceEntity start(A1RuntimeService a1RuntimeService, DeModelEntity model, String processKey, String tenant,
                                             Map<String, Object> vars) {
        return a1RuntimeService.startFlowInstance(vars, model, "B-" + IdWorker.getIdStr(), processKey, "u3", "王强", "o2", "o2", tenant);
    }

    public static A1FlowInstanceEntity publishAndStartExpense(DeModelService deModelService, A1RuntimeService a1RuntimeService,
                                                              String tenant, Map<String, Object> vars) throws Exception {
        return start(a1RuntimeService, publish(deModelService, xml("bpmn/a1-expense.bpmn20.xml"), "expense", tenant), "a1Expense", tenant, vars);
    }
}

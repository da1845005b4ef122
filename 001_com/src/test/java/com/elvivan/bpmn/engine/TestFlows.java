package com.elvivan.bpmn.engine;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;

/**
 * 测试用：保存并发布设计器模型（报销流程），王强(u3, 研发部)发起
 */
public final class TestFlows {

    private TestFlows() {
    }

    public static A1FlowInstanceEntity publishAndStartExpense(DeModelService deModelService, A1RuntimeService a1RuntimeService,
                                                              String tenant, Map<String, Object> vars) throws Exception {
        DeModelDTO dto = new DeModelDTO();
        dto.setXml(new ClassPathResource("bpmn/a1-expense.bpmn20.xml").getContentAsString(StandardCharsets.UTF_8));
        dto.setModelKey("expense_" + IdWorker.getIdStr());
        dto.setName("报销");
        dto.setModelError(0);
        DeModelEntity model = deModelService.saveBpmnModel(dto, "admin", "管理员", tenant);
        deModelService.publishModel(model.getId(), "admin", "管理员", tenant);
        return a1RuntimeService.startFlowInstance(vars, model, "B-" + IdWorker.getIdStr(), "a1Expense", "u3", "王强", "o2", "o2", tenant);
    }
}

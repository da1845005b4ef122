/*
 * Contract for starting a flow instance from a model, business id and starter details (user,
 * department, org, tenant), and for invalidating a process instance with a reason and a target
 * status.
 */
package com.elvivan.bpmn.engine.service;

import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;

import java.util.Map;

public interface A1RuntimeService {

    A1FlowInstanceEntity startFlowInstance(Map<String, Object> vars, DeModelEntity model, String businessId, String processDefinitionKey,
                                           String startUserId, String startUserName, String startUserDeptId, String startUserOrgId, String tenantId);

    void invalidProcessInstance(String processInstanceId, String userId, String userName, String reason, FlowInstanceEnum flowInstanceStatus);
}

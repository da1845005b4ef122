/*
 * Command that returns the BPMN model of a process definition by passing both the definition id
 * and the instance id to ProcessDefinitionUtil.getBpmnModel inside the engine's command context.
 */
package com.elvivan.bpmn.engine.core;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;

public class GetBpmnModelCmd implements Command<BpmnModel> {


	String processDefinitionId ;
	String processInstanceId;

	public GetBpmnModelCmd(String processDefinitionId ,String processInstanceId) {
		this.processDefinitionId = processDefinitionId;
		this.processInstanceId = processInstanceId;
	}

	@Override
	public BpmnModel execute(CommandContext commandContext) {
		return ProcessDefinitionUtil.getBpmnModel(processDefinitionId ,processInstanceId);
	}
}

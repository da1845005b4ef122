/*
 * Command that wraps each requested node model in a NodeElementModel bound to the current engine
 * configuration. It then hands that list, together with the definition id and instance id, to
 * ProcessDefinitionUtil.addProcessDefinitionInstanceFromDatabase.
 */
package com.elvivan.bpmn.engine.core;

import java.util.ArrayList;
import java.util.List;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.addnode.NodeElementModel;
import org.flowable.engine.addnode.NodeModel;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;

public class OperateBpmnModelCmd implements Command<Void> {


	String processDefinitionId ;
	String processInstanceId;

	List<NodeModel> nodes = new ArrayList<>();

	public OperateBpmnModelCmd(String processDefinitionId ,String processInstanceId,List<NodeModel> nodes) {
		this.processDefinitionId = processDefinitionId;
		this.processInstanceId = processInstanceId;
		this.nodes = nodes;
	}

	@Override
	public Void execute(CommandContext commandContext) {

		List<NodeElementModel> excuteModels  = new ArrayList<>(nodes.size());
		// With an empty node list the util call below still runs, just with an empty element list.
		if(nodes.size()>0){
			for (NodeModel nm:nodes){
				NodeElementModel nodeElementModel = new NodeElementModel(currentEngineConfiguration(),nm);
				excuteModels.add(nodeElementModel);
			}
		}
		ProcessDefinitionUtil.addProcessDefinitionInstanceFromDatabase(processDefinitionId ,processInstanceId,excuteModels);
		return  null;
	}

	/**
	 * Reads the configuration from the command context of the current thread, so it works only
	 * during command execution.
	 */
	public ProcessEngineConfigurationImpl currentEngineConfiguration(){
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		return CommandContextUtil.getProcessEngineConfiguration(commandContext);
	}
}

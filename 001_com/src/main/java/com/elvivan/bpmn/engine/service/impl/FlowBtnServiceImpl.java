/*
 * Gathers the buttons and title shown for one task. getTaskBtn loads the task and its BPMN model,
 * then hands two jobs to the shared executor, and both write into the same TaskBtnVO. The first
 * job keeps the configured buttons whose node id matches the task's definition key, and adds a
 * default reject button on multi-instance nodes that have none. The second job copies the first
 * non-empty task title from the task's trajectory entries. The VO is returned once
 * batchExecuteAsync returns.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.a1bpm.model.ExtA1Data;
import com.elvivan.bpmn.common.executor.AsyncTask;
import com.elvivan.bpmn.common.executor.CommonExecutor;
import com.elvivan.bpmn.engine.core.NotFoundException;
import com.elvivan.bpmn.engine.service.FlowBtnService;
import com.elvivan.bpmn.engine.vo.TaskBtnVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.engine.ManagementService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class FlowBtnServiceImpl implements FlowBtnService {

	@Autowired
	@Lazy
    private TaskService taskService;
	
	@Autowired
	@Lazy
	private ManagementService managementService;

	@Autowired
	@Lazy
	private ProcessEngineConfigurationImpl processEngineConfiguration;

	@Override
	public TaskBtnVO getTaskBtn(String taskId) {
		TaskBtnVO taskBtnVO = new TaskBtnVO();
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		// An unknown task id ends here with NotFoundException, before any model lookup.
		if(task == null) {
			throw new NotFoundException("任务不存在!");
		}
		taskBtnVO.setProcessDefinitionId(task.getProcessDefinitionId());
		taskBtnVO.setProcessInstanceId(task.getProcessInstanceId());
		// The model is resolved from both the definition id and the instance id through an engine
		// command run by the management service.
		BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), task.getProcessInstanceId()));
		ThreadPoolExecutor commonExecutor = CommonExecutor.getCommonExecutor();
		  List<AsyncTask<Object>> asyncTasks = new ArrayList<>();
		  AsyncTask nodeBtnListTask = new AsyncTask() {
			  
			  @Override
			  public Object doExecute() {
			     	List<ExtA1Button> extA1Buttons = ExtA1Data.of(bpmnModel).getExtA1Buttons();
			      	List<ExtA1Button> list = extA1Buttons.stream().filter((button) -> {
			    		  // Buttons are matched on their node id against the task's definition
			    		  // key. equals is called on the button's node id.
			    		  return button.getNodeId().equals(task.getTaskDefinitionKey());
			    	  }).collect(Collectors.toList());
			    	taskBtnVO.setNodeBtnList(list);
			    	// Passing true searches nested subprocesses as well, so tasks inside a
			    	// subprocess are found.
			    	FlowNode flowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(task.getTaskDefinitionKey(), true);
			    	Object behavior = flowNode.getBehavior();
					// The reject button is a fallback only. It appears when no button is
					// configured for the node and the node runs with multi-instance behavior.
					if(list.size() == 0 && behavior instanceof MultiInstanceActivityBehavior) {
			    		ExtA1Button unPass = new ExtA1Button("unPass", "unPass", "拒绝", task.getTaskDefinitionKey(), "btn btn-primary fa fa-close ng-scope backToNode");
			    		List<ExtA1Button> multiInstanceList = new ArrayList<>();
			    		multiInstanceList.add(unPass);
			    		taskBtnVO.setMultiInstanceBtnList(multiInstanceList);
			    	}
					return null;
			}
		};
		AsyncTask taskTitleTask = new AsyncTask() {

			@Override
			public Object doExecute() {
				List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntries = UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntryByTaskIds(processEngineConfiguration, Arrays
						.asList(taskId));
				// The loop stops at the first entry with a non-empty title. If no entry has one,
				// the title on the VO stays unset.
				if (a1FlowTaskTrajectoryEntries.size() > 0) {
					for (A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry : a1FlowTaskTrajectoryEntries) {
						if(StringUtils.isNotEmpty(a1FlowTaskTrajectoryEntry.getTaskTitle())) {
							taskBtnVO.setTaskTitle(a1FlowTaskTrajectoryEntry.getTaskTitle());
							break;
						}
					}
				}
				return null;
			}
		};
		asyncTasks.add(nodeBtnListTask);
		asyncTasks.add(taskTitleTask);
		// Both jobs share taskBtnVO and set different fields on it, so neither overwrites the
		// other's result.
		CommonExecutor.batchExecuteAsync(asyncTasks, commonExecutor, "getTaskBtn");
		return taskBtnVO;
	}

}

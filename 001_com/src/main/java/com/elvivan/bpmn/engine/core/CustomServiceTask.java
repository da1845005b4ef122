/*
 * Service-task delegate that sends automatic copy notices ("自动知会") when a process reaches this
 * node. It first resolves a task entity to attach the notice to. It then collects receivers by
 * applying every user rule in the model's extension data whose node id equals the current element.
 * When any receiver remains after de-duplication, it stores one receiver record per looked-up user
 * under a shared batch id and dispatches a COPY_TO engine event. Sender id, sender name, task id
 * and task title come from the map returned by UserInfoAuthentication.getAuthenticatedUserId; the
 * task id alone also falls back to the thread map.
 */
package com.elvivan.bpmn.engine.core;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1UserRule;
import com.alibaba.fastjson.JSON;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.SnowflakeIdWorkerUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;
import com.elvivan.bpmn.engine.service.CommuReceiverService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEventDispatcher;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.JavaDelegate;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.ext.A1EngineEntityEvent;
import org.flowable.engine.impl.common.UserOperateUtils;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("customServiceTask")
public class CustomServiceTask implements JavaDelegate,Serializable{

	/**
	 * Injected by Spring and used to load the BPMN model of the running definition, whose
	 * extension data holds the user rules.
	 */
	@Autowired
    private RepositoryService repositoryService;



	private static final Logger logger= LoggerFactory.getLogger(CustomServiceTask.class);

	@Override
	public void execute(DelegateExecution execution) {
		logger.info("execution:"+execution);
		FlowElement currentFlowElement = execution.getCurrentFlowElement();
		String processDefinitionId = execution.getProcessDefinitionId();
		String processInstanceId = execution.getProcessInstanceId();
		TaskEntity task = null;
		// Without a current flow element there is no node id to match against the rules, so
		// nothing is sent.
		if (currentFlowElement != null){
			String id = currentFlowElement.getId();
			BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
			ExecutionEntityImpl executionEntity = (ExecutionEntityImpl)execution;
			// Searches the task entities already loaded in this command's entity cache for the one
			// whose id equals the previous task id; the loop does not stop at a match, so the last
			// equal entry wins.
			List<TaskEntity> taskEntityList = new ArrayList<>(CommandContextUtil.getEntityCache().findInCache(TaskEntityImpl.class));
			if(!taskEntityList.isEmpty()) {
				String taskId = preTaskId();
				for (TaskEntity taskEntity:taskEntityList){
					if (taskEntity.getId().equals(taskId)) {
						task = taskEntity;
					}
				}
			}
			// When no cached task matches, a detached placeholder takes the current user as
			// assignee and the execution's variables as transient variables, so rule evaluation
			// and the notice still have a task to read.
			if (task == null){
				task = new TaskEntityImpl();
				task.setAssignee(preUserId());
				task.setTransientVariables(executionEntity.getVariables());
			}
			//获取节点调配人员规则
			List<ExtA1UserRule>  extA1UserRules = ExtA1Data.of(bpmnModel).getExtA1UserRule();
			// Keeps only the rules bound to this node; with none, the method ends without sending.
			List<ExtA1UserRule> extA1UserRuleList= extA1UserRules.stream().filter(userRule->userRule.getNodeId().equals(id)).collect(Collectors.toList());
			UserOperateUtils userOperateUtils = new UserOperateUtils();
			if (extA1UserRuleList.size()>0){
				List<String> users = new ArrayList<>();
				for (ExtA1UserRule extA1UserRule: extA1UserRuleList){
					userOperateUtils.operateUsers(extA1UserRule, users,
							 task,execution);
				}
				// Duplicates from overlapping rules are dropped in first-seen order, e.g. ids [a,
				// b, a] become [a, b], so each user is notified once.
				users = users.stream().distinct().collect(Collectors.toList());
				logger.info("users:"+users);
				// An empty receiver list means no records are saved and no event is dispatched.
				if (users.isEmpty()){
					return;
				}
				// One batch id groups all receiver records written in this call, while each record
				// gets its own generated id.
				String batchId = SnowflakeIdWorkerUtils.getNextId();
				UcUserService ucClient = SpringUtils.getBean(UcUserService.class);
				// 查询用户信息
				List<UcUser> usersInfoList = ucClient.queryUserByUserIds(users);
				List<CommuReceiverEntity> batchList = new ArrayList<>(usersInfoList.size());
				// 设置抄送信息
				for (UcUser ucUser : usersInfoList) {
					CommuReceiverEntity cre = new CommuReceiverEntity();
					cre.setId(SnowflakeIdWorkerUtils.getNextId());
					cre.setCommu(preUserName());
					cre.setCommuId(preUserId());
					cre.setReceiverId(ucUser.getId());
					cre.setReceiver(ucUser.getFullName());
					cre.setTaskTitle(taskTitle());
					cre.setTaskId(preTaskId());
					cre.setBatchId(batchId);
					cre.setProcessDefinitionId(processDefinitionId);
					cre.setProcessInstanceId(processInstanceId);
					cre.setOpinion("自动知会");
					cre.setCommuTime(DateUtils.getCurrentDate());
					cre.setRead(false);
					batchList.add(cre);
				}
				// 保存抄送信息
				CommuReceiverService commuReceiverService = SpringUtils.getBean(CommuReceiverService.class);
				// Records are saved before the event is dispatched, and the event carries the same
				// list serialized to JSON as its message info.
				commuReceiverService.saveBatch(batchList);
				//知会通知
				NotifyContext notifyContext = new NotifyContext();
				notifyContext.setExecutionId(execution.getId());
				notifyContext.setTaskId(preTaskId());
				notifyContext.setProcId(processInstanceId);
				notifyContext.setTaskEntity(task);
				notifyContext.setMsgTemplateEnum(MsgTemplateEnum.COPY_TO);
				notifyContext.setReceiverUserId(users);
				notifyContext.setMsgInfoList(JSON.toJSONString(batchList));
				FlowableEventDispatcher eventDispatcher = CommandContextUtil.getEventDispatcher();
				// Dispatches through the command context's event dispatcher, tagged with the
				// engine configuration's key.
				eventDispatcher.dispatchEvent(new A1EngineEntityEvent(notifyContext, A1EngineEventType.COPY_TO), CommandContextUtil.getProcessEngineConfiguration().getEngineCfgKey());
			}
		}
	}


	/**
	 * Returns an empty string when the map is null or lacks "taskTitle"; preUserId and preUserName
	 * follow the same rule for their own keys.
	 */
	private String taskTitle(){
		String result = "";
		Map authentication = UserInfoAuthentication.getAuthenticatedUserId();
		if (authentication != null && authentication.containsKey("taskTitle")) {
			result = (String)authentication.get("taskTitle");
		}
		return result;
	}

	/**
	 * Reads the task id from the authentication map and, when that is missing or empty, from the
	 * thread map under "taskId"; the result can then be null, in which case no cached task
	 * matches.
	 */
	private String preTaskId(){
		String result = "";
		Map authentication = UserInfoAuthentication.getAuthenticatedUserId();
		if (authentication != null && authentication.containsKey("taskId")) {
			result = (String)authentication.get("taskId");
		}
		if (StringUtils.isEmpty(result)){
			result = (String) ThreadMapUtil.get("taskId");
		}
		return result;
	}

	private String preUserId(){
		String result = "";
		Map authentication = UserInfoAuthentication.getAuthenticatedUserId();
		if (authentication != null && authentication.containsKey("currentUserId")) {
			result = (String)authentication.get("currentUserId");
		}
		return result;
	}

	/**
	 * 获取当前任务节点处理人名称
	 * @return String
	 */
	private String preUserName(){
		String result = "";
		Map authentication = UserInfoAuthentication.getAuthenticatedUserId();
		if (authentication != null && authentication.containsKey("currentUserName")) {
			result = (String)authentication.get("currentUserName");
		}
		return result;
	}

}

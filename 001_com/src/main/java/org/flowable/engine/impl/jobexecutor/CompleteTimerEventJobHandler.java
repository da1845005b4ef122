/*
 * Runs a timer job that handles expired user tasks. It reads the activity id from the job's JSON
 * configuration, finds the tasks of the job's execution at that activity, and passes each one to
 * the expire handler bean named in the node's extended property. The finally block always fires
 * the timer-fired event, empties the process definition cache and clears the thread map, even when
 * parsing or a handler fails.
 */
package org.flowable.engine.impl.jobexecutor;

import com.a1bpm.model.ExtA1UserProperty;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.expire.TaskExpireHandler;
import com.elvivan.bpmn.engine.utils.ExtA1UserPropertyUtils;

import java.io.IOException;
import java.util.List;

import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEventDispatcher;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.deploy.DeploymentCache;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.event.impl.FlowableEventBuilder;
import org.flowable.engine.impl.persistence.deploy.ProcessDefinitionCacheEntry;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.job.service.JobHandler;
import org.flowable.job.service.impl.persistence.entity.JobEntity;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.flowable.variable.api.delegate.VariableScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompleteTimerEventJobHandler implements JobHandler {
	private static final Logger log = LoggerFactory.getLogger(CompleteTimerEventJobHandler.class);
	/**
	 * Job type under which this handler is matched to jobs.
	 */
	public static final String TYPE = "trigger-timer-complete";

	@Override
	public String getType() {
		return TYPE;
	}

	public String getDes() {
		return "定时器异步创建";
	}

	/**
	 * Only an IOException from parsing is caught and logged. A missing activityId key, or an
	 * exception thrown by a handler, propagates to the caller after the finally block has run.
	 */
	@Override
	public void execute(JobEntity job, String configuration, VariableScope variableScope, CommandContext commandContext) {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = null;
		log.info("定时器异步开始执行！");
		try {
			rootNode = objectMapper.readTree(configuration);
			String activityId = rootNode.get("activityId").asText();
			// 多实例时同一节点可能有多个任务，逐个处理
			List<Task> tasks = taskService().createTaskQuery().executionId(job.getExecutionId()).taskDefinitionKey(activityId)
					.list();
			for (Task task : tasks) {
				TaskEntity taskEntity = (TaskEntity) task;
				ExtA1UserProperty currentExtA1UserProperty = ExtA1UserPropertyUtils.getExtA1UserProperty(
						taskEntity.getProcessDefinitionId(), taskEntity.getProcessInstanceId(),
						taskEntity.getTaskDefinitionKey());
				// 节点没有属性时不处理
				String expireHandlerModel = currentExtA1UserProperty == null ? null : currentExtA1UserProperty.getExpireHandlerModel();
				// Skips tasks whose node has no property, a blank model or the model none; any
				// other value is used as a Spring bean name.
				if (StringUtils.isNotBlank(expireHandlerModel) && !"none".equals(expireHandlerModel)) {
					TaskExpireHandler taskExpireHandler = null;
					try {
						// A missing bean, or one of another type, is logged and leaves the handler
						// null, so that task is skipped and the loop moves on to the next one.
						taskExpireHandler = SpringUtils.getBean(expireHandlerModel, TaskExpireHandler.class);
					} catch (Exception e) {
						log.error(e.getMessage());
					}
					if (taskExpireHandler != null) {
						taskExpireHandler.excution((TaskEntity) task);
					}
				}
			}

		} catch (IOException exception) {
			log.error(exception.getMessage());
		} finally {
			// The event is dispatched only when a dispatcher exists and is enabled, and it is
			// keyed to the engine configuration of the current command context.
			FlowableEventDispatcher eventDispatcher = CommandContextUtil.getEventDispatcher();
			if (eventDispatcher != null && eventDispatcher.isEnabled()) {
				eventDispatcher.dispatchEvent(
						FlowableEventBuilder.createEntityEvent(FlowableEngineEventType.TIMER_FIRED, job), CommandContextUtil.getProcessEngineConfiguration().getEngineCfgKey());
			}
			DeploymentCache<ProcessDefinitionCacheEntry> processDefinitionCache = CommandContextUtil
					.getProcessEngineConfiguration().getDeploymentManager().getProcessDefinitionCache();
			// Clears the whole cache, so every process definition is reloaded on next use, not
			// only the one this job touched.
			processDefinitionCache.clear();
			// Drops the thread-bound values so this thread does not carry them into later work.
			ThreadMapUtil.remove();
		}
	}

	/**
	 * Resolves TaskService from the engine configuration of the active command context, so it must
	 * be called while a command is executing.
	 */
	public TaskService taskService() {
		// 获取CommandContext
		CommandContext commandContext = CommandContextUtil.getCommandContext();

		// 从CommandContext获取ProcessEngineConfiguration
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);

		// 获取TaskService
		return currentEngineConfiguration.getTaskService();
	}

}

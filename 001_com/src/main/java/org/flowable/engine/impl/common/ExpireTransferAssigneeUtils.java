/*
 * Hands a computed candidate user list to an ExpireTransferAssignee bean from the Spring context,
 * if one exists. The process instance id and the businessId and businessType process variables go
 * with it. Any failure, including the absence of the bean, is logged and swallowed, so user
 * resolution carries on.
 */
package org.flowable.engine.impl.common;

import com.alibaba.fastjson.JSON;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.api.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class ExpireTransferAssigneeUtils {

	private static final Logger log = LoggerFactory.getLogger(ExpireTransferAssigneeUtils.class);

	/**
	 * 处理任务
	 * @param users
	 * @param task
	 * @param execution
	 */
	public static void handlerExpireTransferAssignee(List<String> users,Task task,DelegateExecution execution) {
		try {
			ExpireTransferAssignee transferAssignee = SpringUtils.getBean(ExpireTransferAssignee.class);
			if(transferAssignee == null) {
				return;
			}
			// The task's instance id comes first; with a null task the execution must be non-null.
			String processInstanceId = task == null ? execution.getProcessInstanceId()  : task.getProcessInstanceId();
			RuntimeService runtimeService = ExpireTransferAssigneeUtils.runtimeService();
			// runtimeService() reads the current CommandContext, so this must run inside an engine
			// command.
			Map<String, Object> variables = runtimeService.getVariables(processInstanceId);
			// Both values are cast to String; any other type throws ClassCastException, which the
			// generic catch logs.
			String businessId = (String) variables.get("businessId");
			String businessType = (String) variables.get("businessType");
			// The list is logged before and after the call because the bean gets the same list
			// object and can change it in place.
			log.info("执行expireTransferAssignee前：【{}】", JSON.toJSONString(users));
			transferAssignee.expireTransferAssignee(users,processInstanceId,businessId,businessType);
			log.info("执行expireTransferAssignee后：【{}】", JSON.toJSONString(users));
		}catch (NoSuchBeanDefinitionException e) {
			log.warn("ExpireTransferAssignee接口Bean未实现！");
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}

	}

	public static RuntimeService runtimeService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getRuntimeService();
	}

}

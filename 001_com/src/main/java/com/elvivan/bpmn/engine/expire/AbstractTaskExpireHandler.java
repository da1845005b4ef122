/*
 * Base for task-expiry handlers that gives subclasses engine services and a builder for the inner
 * variables recorded when a task is acted on. The engine configuration is read from the current
 * command context, so it works only inside a running engine command. The task and runtime services
 * are looked up from the Spring context on every call.
 */
package com.elvivan.bpmn.engine.expire;

import com.elvivan.bpmn.common.utils.InnerVariablesUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.Map;

import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.api.Task;

public abstract class AbstractTaskExpireHandler implements TaskExpireHandler {


    public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        return CommandContextUtil.getProcessEngineConfiguration(commandContext);
    }

    public TaskService getTaskService() {
        return SpringUtils.getBean(TaskService.class);
    }

    public RuntimeService getRuntimeService() {
        return SpringUtils.getBean(RuntimeService.class);
    }



    /**
     * Passes the task's id and definition key, the opinion, the user and the action to
     * InnerVariablesUtils, with the fixed "50" and a null in the slots between user name and
     * action.
     */
    protected Map<String, Object> getAuthenticatedMap(Task task, String userId, String userName, String action, String opinion) {
        return InnerVariablesUtils.generateInnerVariables(task.getId(), task.getTaskDefinitionKey(), opinion,userId ,userName,
                "50",null,action);
    }
}

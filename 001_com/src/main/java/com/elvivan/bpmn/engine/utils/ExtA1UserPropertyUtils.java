/*
 * Finds the extension property set on one user task node: it loads the BPMN model through the
 * engine's management service, reads the ExtA1Data properties and indexes them by node id. The
 * task-based overload takes the process ids from the task, or from the execution when either id is
 * empty, and passes them to the id-based lookup. The management service comes from the engine
 * configuration of the current command context, so both lookups are called while an engine command
 * is running.
 */
package com.elvivan.bpmn.engine.utils;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1UserProperty;
import com.elvivan.bpmn.common.utils.StringUtils;
import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户操作工具类
 *
 */
public final class ExtA1UserPropertyUtils {

    private static final Logger log = LoggerFactory.getLogger(ExtA1UserPropertyUtils.class);


    private ExtA1UserPropertyUtils() {
    }


    /**
     * 获取扩展属性
     *
     * @param processDefinitionId 流程定义Id
     * @param processInstanceId   流程实例id
     * @param taskDefinitionKey   节点id
     */
    public static ExtA1UserProperty getExtA1UserProperty(String processDefinitionId, String processInstanceId, String taskDefinitionKey) {
        BpmnModel bpmnModel = managementService().executeCommand(new GetBpmnModelCmd(processDefinitionId, processInstanceId));
        List<ExtA1UserProperty> extA1UserProperty = ExtA1Data.of(bpmnModel).getExtA1UserProperty();
        // When two properties share a node id, the merge function keeps the first one. A task
        // definition key with no property makes get return null.
        Map<String, ExtA1UserProperty> nodeExtA1UserProperty = extA1UserProperty.stream().collect(Collectors.toMap(ExtA1UserProperty::getNodeId, property -> property, (k1, k2) -> k1));
        return nodeExtA1UserProperty.get(taskDefinitionKey);
    }


    /**
     * 获取扩展属性
     *
     * @param task      当前任务
     * @param execution 上级任务
     * @return 扩展属性
     */
    public static ExtA1UserProperty getExtA1UserProperty(TaskEntity task, DelegateExecution execution) {
        String processDefinitionId = task.getProcessDefinitionId();
        String processInstanceId = task.getProcessInstanceId();
        // If either id is empty, both ids are taken from the execution together, so they always
        // come from one source. The node key is still read from the task.
        if (StringUtils.isEmpty(processInstanceId) || StringUtils.isEmpty(processDefinitionId)) {
            processDefinitionId = execution.getProcessDefinitionId();
            processInstanceId = execution.getProcessInstanceId();
        }
        return ExtA1UserPropertyUtils.getExtA1UserProperty(processDefinitionId, processInstanceId, task.getTaskDefinitionKey());
    }


    private static ManagementService managementService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);

        return currentEngineConfiguration.getManagementService();
    }


}

/*
 * Routes Flowable engine events to two consumers. handlerEvent looks up a BpmnEventHandler bean
 * and calls one of its callbacks, chosen by event type and the current operation code; for a
 * process start, a completion or an abnormal end it first records the change on the flow instance
 * entity held in ThreadMapUtil. handlerScriptEvent reads per-node common scripts from the BPMN
 * model's extension data and runs the one that matches the operation through the management
 * service, on task completion or activity cancellation. Both read the operation from the
 * ThreadMapUtil key "operate" first and fall back to process variables, so a value set on the
 * calling thread takes priority.
 */
package com.elvivan.bpmn.engine.event;

import com.a1bpm.model.ExtA1CommonScript;
import com.a1bpm.model.ExtA1Data;
import com.elvivan.bpmn.common.enums.BpmnActionEnum;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.enums.SkipTypeEnum;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEventType;
import org.flowable.common.engine.impl.event.FlowableEntityEventImpl;
import org.flowable.common.engine.impl.util.FlowContextUtils;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.event.ext.A1EngineEntityEvent;
import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.impl.FlowableActivityCancelledEventImpl;
import org.flowable.engine.delegate.event.impl.FlowableProcessStartedEventImpl;
import org.flowable.engine.eumns.ChangeActivityEnumType;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.engine.impl.util.condition.PanguGroovyConditionCmd;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

// 处理流程引擎中发生的不同类型的事件，并在事件处理器处理这些事件
public final class EventHandlerUtils {

    private static final Logger LOGGER= LoggerFactory.getLogger(EventHandlerUtils.class);

    /**
     * Cached lazily by handlerScriptEvent on its first call and reused afterwards.
     */
    private static ProcessEngineConfiguration engineConfiguration;

    /**
     *
     * 1. 检查流程事件的类型
     * 2. 根据不同的事件类型，判断具体的操作动作（如同意、不通过、驳回等）。
     * 3. 调用相应的事件处理器，处理具体的业务逻辑。
     *
     * @param type
     * @param event
     */
    public static void handlerEvent(FlowableEventType type, FlowableEvent event){
        // The handler bean is looked up on every call; when none is registered, the lookup failure
        // is only logged as a warning and the event is dropped by the null check below.
        BpmnEventHandler eventHandler = null;
        try {
            eventHandler = SpringUtils.getBean(BpmnEventHandler.class);
        }catch (NoSuchBeanDefinitionException e){
            LOGGER.warn("未实现消息通知适配接口："+e.getBeanName());
        }


        if (null == eventHandler) {
            return;
        }
        // On start, the flow instance entity for this process instance is fetched from
        // FlowContextUtils, stamped with the instance and definition IDs, and put in the thread
        // map before processCreateEvent is called.
        if (FlowableEngineEventType.PROCESS_STARTED.equals(type)) {
            FlowableProcessStartedEventImpl flowableEntityEvent = (FlowableProcessStartedEventImpl) event;
            ExecutionEntityImpl executionEntity = (ExecutionEntityImpl) flowableEntityEvent.getEntity();
            ThreadMapUtil.setA1FlowInstanceEntity(FlowContextUtils.getA1FlowInstanceEntity(executionEntity.getProcessInstanceId())
                    .setProcessInstanceId(executionEntity.getProcessInstanceId()).setProcessDefinitionId(executionEntity.getProcessDefinitionId()));
            //启动流程事件
            eventHandler.processCreateEvent(flowableEntityEvent.getVariables(), executionEntity);

        } else if (FlowableEngineEventType.TASK_CREATED.equals(type)) {
            FlowableEntityEventImpl flowableEntityEvent = (FlowableEntityEventImpl) event;
            TaskEntityImpl taskEntity = (TaskEntityImpl) flowableEntityEvent.getEntity();
            //被跳过的任务不触发创建事件
            Object variable = taskEntity.getVariable("skipType");
            if(variable!=null){
                return;
            }
            eventHandler.taskCreatedEvent(taskEntity);
            // 任务被跳过而删除时触发的事件
        } else if (FlowableEngineEventType.ENTITY_DELETED.equals(type)) {
            // Two different FlowableEntityEventImpl classes are in play: the imported
            // common-package one is ignored here, and the cast below needs the engine-package one.
            if (event instanceof FlowableEntityEventImpl) {
                return;
            }
            org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl flowableEntityEvent = (org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl) event;
            // Deletions of entities other than tasks are ignored.
            if (!(flowableEntityEvent.getEntity() instanceof TaskEntityImpl)) {
                return;
            }
            TaskEntityImpl taskEntity = (TaskEntityImpl) flowableEntityEvent.getEntity();
            Object variable = taskEntity.getVariable("skipType");
            if (variable == null) {
                return;
            }
            // The skipType variable must hold a SkipTypeEnum value; any other type fails this cast
            // with ClassCastException.
            SkipTypeEnum skipTypeEnum = (SkipTypeEnum) variable;
            eventHandler.taskSkipEvent(taskEntity.getVariables(), taskEntity, skipTypeEnum);
        } else if (FlowableEngineEventType.TASK_COMPLETED.equals(type)) {
            org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl flowableEntityEvent = (org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl) event;
            TaskEntityImpl entity = (TaskEntityImpl) flowableEntityEvent.getEntity();
            Map<String, Object> variables = entity.getVariables();
            String action = getAction(variables);
//          同意，通过
            if (BpmnActionEnum.AGREE.getValue().equals(action) || BpmnActionEnum.PASS.getValue().equals(action) || BpmnActionEnum.ADD_PRE_NODE.getValue().equals(action)) {
                eventHandler.taskAgreeEvent(variables, entity);
            } else if (BpmnActionEnum.UNPASS.getValue().equals(action)) {
                eventHandler.taskUnPassEvent(variables, entity);
            } else if (BpmnActionEnum.BACK_TO_NODE.getValue().equals(action)) {
                eventHandler.taskBackToNodeEvent(variables, entity);
            } else if (BpmnActionEnum.FETCH_BACK.getValue().equals(action)) {
                eventHandler.taskFetchBackToNodeEvent(variables, entity);
            }
        } else if (FlowableEngineEventType.PROCESS_COMPLETED.equals(type)) {
            org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl flowableEntityEvent = (org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl) event;
            ExecutionEntityImpl executionEntity = (ExecutionEntityImpl) flowableEntityEvent.getEntity();
            //正常结束流程
            ThreadMapUtil.setA1FlowInstanceEntity(FlowContextUtils.getA1FlowInstanceEntity(executionEntity.getProcessInstanceId())
                    .setStatus(FlowInstanceEnum.COMPLETED.getCode()).setProcessEndTime(DateUtils.getCurrentDate()));
            Map<String, Object> variables = executionEntity.getVariables();
            eventHandler.processCompletedEvent(variables, executionEntity);
            //引擎取消事件
        } else if (FlowableEngineEventType.ACTIVITY_CANCELLED.equals(type)) {

        } else if (A1EngineEventType.COPY_TO.equals(type)) {
            // COPY_TO and BPM_HAND_TO carry a NotifyContext as their entity and pass it straight
            // to the handler.
            A1EngineEntityEvent flowableEntityEvent = (A1EngineEntityEvent) event;
            NotifyContext notifyContext = (NotifyContext) flowableEntityEvent.getEntity();
            eventHandler.taskCopyTo(notifyContext);
        } else if (A1EngineEventType.BPM_HAND_TO.equals(type)) {
            A1EngineEntityEvent flowableEntityEvent = (A1EngineEntityEvent) event;
            NotifyContext notifyContext = (NotifyContext) flowableEntityEvent.getEntity();
            eventHandler.taskTransfer(notifyContext);
        } else if (A1EngineEventType.BPM_END_PROCESS.equals(type)) {
            A1EngineEntityEvent flowableEntityEvent = (A1EngineEntityEvent) event;
            NotifyContext notifyContext = (NotifyContext) flowableEntityEvent.getEntity();
            // For an abnormal end, the variables and process instance ID come from the task in the
            // NotifyContext, not from an execution.
            TaskEntity taskEntity = notifyContext.getTaskEntity();
            Map<String, Object> variables = taskEntity.getVariables();
            String processInstanceId = taskEntity.getProcessInstanceId();
            String action = getAction(variables);
            //异常结束流程
            ThreadMapUtil.setA1FlowInstanceEntity(FlowContextUtils.getA1FlowInstanceEntity(processInstanceId)
                    .setStatus(action).setProcessEndTime(DateUtils.getCurrentDate()));
            if (FlowInstanceEnum.BACKTOSTART.getCode().equals(action)) {
                eventHandler.processBackToStartUserEvent(variables, processInstanceId);
            } else if (FlowInstanceEnum.FETCH_BACK_START.getCode().equals(action)) {
                eventHandler.processFetchBackToStartUserEvent(variables, processInstanceId);
            } else if (FlowInstanceEnum.INVALID.getCode().equals(action)) {
                eventHandler.processInvalidEvent(variables, processInstanceId);
            } else {
                // Any other action, including null, is treated as a return to the start user.
                eventHandler.processBackToStartUserEvent(variables, processInstanceId);
            }
        }

    }

    /**
     * Returns the operation code. The thread map value under "operate" wins when it is not blank
     * (null, empty or whitespace only); otherwise the "operate" entry of the given variables is
     * used, which may be null. Example: thread map holds "" and variables hold operate=invalid, so
     * the result is invalid.
     */
    private static String getAction(Map<String, Object> variables) {
        String action = (String) ThreadMapUtil.get("operate");
        if (StringUtils.isBlank(action)) {
            action = (String) variables.get("operate");

        }
        return action;
    }


    /**
     * 按操作类型执行节点上配置的脚本（驳回、催办、撤回、作废）
     * @param type
     * @param event
     */
    public static void handlerScriptEvent(FlowableEventType type, FlowableEvent event) {
        // The engine configuration is looked up once and kept in the static field; later calls
        // reuse it for the repository and management services.
        if (null == engineConfiguration) {
            engineConfiguration = SpringUtils.getBean(ProcessEngineConfiguration.class);
        }
        RepositoryService repositoryService = engineConfiguration.getRepositoryService();
        ManagementService managementService = engineConfiguration.getManagementService();
        if (FlowableEngineEventType.TASK_COMPLETED.equals(type)) {
            org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl flowableEntityEvent = (org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl) event;
            TaskEntityImpl entity = (TaskEntityImpl) flowableEntityEvent.getEntity();
            TaskService taskService = SpringUtils.getBean(TaskService.class);
            // Variables are read through TaskService by task ID rather than taken from the entity
            // carried by the event.
            Map<String, Object> variables = taskService.getVariables(entity.getId());
            String operate= getAction(variables);
            BpmnModel bpmnModel = repositoryService.getBpmnModel(entity.getProcessDefinitionId());
            List<ExtA1CommonScript> extA1CommonScripts = ExtA1Data.of(bpmnModel).getExtA1CommonScripts();
            // Nothing runs when the model defines no common scripts.
            if (extA1CommonScripts.size() > 0) {
                // Scripts are keyed by node ID; when two entries share a node ID, the first in
                // list order is kept.
                Map<String, ExtA1CommonScript> extA1CommonScriptMap = extA1CommonScripts.stream().collect(Collectors.toMap(ExtA1CommonScript::getNodeId, extA1CommonScript -> extA1CommonScript, (k1, k2) -> k1));
                ExtA1CommonScript extA1CommonScript = extA1CommonScriptMap.get(entity.getTaskDefinitionKey());
                if(extA1CommonScript!=null){
                    String script=null;
                    // Only the back-to-node, urge and fetch-back operations select a script
                    // (backToNode, transactionUrge, revoke); every other operation leaves script
                    // null, so nothing runs.
                    if(BpmnActionEnum.BACK_TO_NODE.getValue().equals(operate)){
                        script=extA1CommonScript.getBackToNode();
                    }else if(ChangeActivityEnumType.TRANSACTIONURGE.getCode().equals(operate)){
                        script=extA1CommonScript.getTransactionUrge();
                    }else if(ChangeActivityEnumType.FETCHBACK.getCode().equals(operate)){
                        script=extA1CommonScript.getRevoke();
                    }
                    // With a single argument, isNoneBlank is true only for a string that is not
                    // null, empty or whitespace only.
                    if (extA1CommonScript != null && StringUtils.isNoneBlank(script)) {
                        // The script runs as a command through the management service, given the
                        // task variables and the completed task entity.
                        managementService.executeCommand(new PanguGroovyConditionCmd(script, null, variables, entity, 2));
                    }
                }
            }
        } else if (FlowableEngineEventType.ACTIVITY_CANCELLED.equals(type)) {
            FlowableActivityCancelledEventImpl flowableEntityEvent = (FlowableActivityCancelledEventImpl) event;
            // A cancellation event carries no task, so variables are read for the whole process
            // instance through RuntimeService.
            String processInstanceId = flowableEntityEvent.getProcessInstanceId();
            RuntimeService runtimeService = SpringUtils.getBean(RuntimeService.class);
            Map<String, Object> variables = runtimeService.getVariables(processInstanceId);
            String operate = getAction(variables);
            BpmnModel bpmnModel = repositoryService.getBpmnModel(flowableEntityEvent.getProcessDefinitionId());
            List<ExtA1CommonScript> extA1CommonScripts = ExtA1Data.of(bpmnModel).getExtA1CommonScripts();
            if (extA1CommonScripts.size() > 0) {
                Map<String, ExtA1CommonScript> extA1CommonScriptMap = extA1CommonScripts.stream().collect(Collectors.toMap(ExtA1CommonScript::getNodeId, extA1CommonScript -> extA1CommonScript, (k1, k2) -> k1));
                // The script is chosen by the task definition key stored in the thread map under
                // completTaskDefinitionKey, not by the cancelled activity.
                String completTaskDefinitionKey = (String) ThreadMapUtil.get("completTaskDefinitionKey");
                ExtA1CommonScript extA1CommonScript = extA1CommonScriptMap.get(completTaskDefinitionKey);
                if (extA1CommonScript != null) {
                    String script = null;
                    // Only the invalid operation, the INVALID flow code, selects a script here:
                    // the node's invalid script.
                    if(FlowInstanceEnum.INVALID.getCode().equals(operate)){
                        script = extA1CommonScript.getInvalid();
                    }
                    if (extA1CommonScript != null && StringUtils.isNoneBlank(script)) {
                        // No task entity is passed, unlike in the task-completion branch.
                        managementService.executeCommand(new PanguGroovyConditionCmd(script, null, variables, null, 2));
                    }
                }
            }
        }
    }




}

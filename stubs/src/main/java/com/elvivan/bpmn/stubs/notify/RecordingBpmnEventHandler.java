/*
 * Stand-in for the business system's notification adapter (BpmnEventHandler): the product is deployed with the
 * business system's own implementation, which sends mails/messages. This one only records what it is told
 * (event name, process instance, task, receivers) and logs it.
 */
package com.elvivan.bpmn.stubs.notify;

import com.elvivan.bpmn.engine.enums.SkipTypeEnum;
import com.elvivan.bpmn.engine.event.BpmnEventHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RecordingBpmnEventHandler implements BpmnEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordingBpmnEventHandler.class);

    /** 收到的通知：事件名、流程实例id、任务或接收人 */
    private final List<String> events = new CopyOnWriteArrayList<>();

    public List<String> getEvents() {
        return events;
    }

    private void record(String event, String processInstanceId, Object detail) {
        String line = event + ":" + processInstanceId + ":" + detail;
        LOGGER.info("notify {}", line);
        events.add(line);
    }

    @Override
    public void processCreateEvent(Map<String, Object> variables, ExecutionEntityImpl execution) {
        record("processCreate", execution.getProcessInstanceId(), variables.get("startUser"));
    }

    @Override
    public void taskCreatedEvent(TaskEntityImpl task) {
        record("taskCreated", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void taskSkipEvent(Map<String, Object> variables, TaskEntityImpl task, SkipTypeEnum skipType) {
        record("taskSkip", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void taskAgreeEvent(Map<String, Object> variables, TaskEntityImpl task) {
        record("taskAgree", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void taskUnPassEvent(Map<String, Object> variables, TaskEntityImpl task) {
        record("taskUnPass", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void taskBackToNodeEvent(Map<String, Object> variables, TaskEntityImpl task) {
        record("taskBackToNode", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void taskFetchBackToNodeEvent(Map<String, Object> variables, TaskEntityImpl task) {
        record("taskFetchBackToNode", task.getProcessInstanceId(), task.getTaskDefinitionKey());
    }

    @Override
    public void processCompletedEvent(Map<String, Object> variables, ExecutionEntityImpl execution) {
        record("processCompleted", execution.getProcessInstanceId(), null);
    }

    @Override
    public void taskCopyTo(NotifyContext notifyContext) {
        record("taskCopyTo", notifyContext.getProcId(), notifyContext.getReceiverUserId());
    }

    @Override
    public void taskTransfer(NotifyContext notifyContext) {
        record("taskTransfer", notifyContext.getProcId(), notifyContext.getReceiverUserId());
    }

    @Override
    public void processBackToStartUserEvent(Map<String, Object> variables, String processInstanceId) {
        record("processBackToStartUser", processInstanceId, null);
    }

    @Override
    public void processFetchBackToStartUserEvent(Map<String, Object> variables, String processInstanceId) {
        record("processFetchBackToStartUser", processInstanceId, null);
    }

    @Override
    public void processInvalidEvent(Map<String, Object> variables, String processInstanceId) {
        record("processInvalid", processInstanceId, null);
    }
}

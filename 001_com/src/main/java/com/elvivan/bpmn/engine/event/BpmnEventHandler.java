package com.elvivan.bpmn.engine.event;

import com.elvivan.bpmn.engine.enums.SkipTypeEnum;

import java.util.Map;

import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;

/**
 * 流程消息通知适配接口，由业务系统实现（未实现时不发送通知）
 */
public interface BpmnEventHandler {

    /** 流程启动 */
    void processCreateEvent(Map<String, Object> variables, ExecutionEntityImpl execution);

    /** 任务创建 */
    void taskCreatedEvent(TaskEntityImpl task);

    /** 任务被跳过 */
    void taskSkipEvent(Map<String, Object> variables, TaskEntityImpl task, SkipTypeEnum skipType);

    /** 任务同意 */
    void taskAgreeEvent(Map<String, Object> variables, TaskEntityImpl task);

    /** 任务拒绝 */
    void taskUnPassEvent(Map<String, Object> variables, TaskEntityImpl task);

    /** 任务驳回 */
    void taskBackToNodeEvent(Map<String, Object> variables, TaskEntityImpl task);

    /** 任务被取回 */
    void taskFetchBackToNodeEvent(Map<String, Object> variables, TaskEntityImpl task);

    /** 流程正常结束 */
    void processCompletedEvent(Map<String, Object> variables, ExecutionEntityImpl execution);

    /** 抄送 */
    void taskCopyTo(NotifyContext notifyContext);

    /** 转办 */
    void taskTransfer(NotifyContext notifyContext);

    /** 驳回到发起人 */
    void processBackToStartUserEvent(Map<String, Object> variables, String processInstanceId);

    /** 撤回到发起人 */
    void processFetchBackToStartUserEvent(Map<String, Object> variables, String processInstanceId);

    /** 作废 */
    void processInvalidEvent(Map<String, Object> variables, String processInstanceId);
}

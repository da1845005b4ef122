/*
 * Global Flowable listener that passes every engine event first to the notification handler and
 * then to the script handler. On process completion it also marks the matching A1_FLOW_INSTANCE
 * row as completed with the current time and closes any trajectory entries that are still open.
 * Its settings make the engine ignore exceptions thrown here and deliver events at once rather
 * than at a transaction phase.
 */
package com.elvivan.bpmn.engine.event;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;

import org.flowable.common.engine.api.delegate.event.FlowableEngineEntityEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.runtime.ProcessInstance;

/**
 * 引擎全局事件监听：把事件交给 {@link EventHandlerUtils}（消息通知、节点脚本），流程正常结束时更新流程实例主表并结束未关闭的轨迹
 */
public class A1BpmEventListener implements FlowableEventListener {

    @Override
    public void onEvent(FlowableEvent event) {
        // Notification handling runs before script handling for every event type, including the
        // completion handled below.
        EventHandlerUtils.handlerEvent(event.getType(), event);
        EventHandlerUtils.handlerScriptEvent(event.getType(), event);
        if (FlowableEngineEventType.PROCESS_COMPLETED.equals(event.getType())) {
            // The cast holds because PROCESS_COMPLETED is raised as an entity event whose entity
            // is the completed process-instance execution.
            ProcessInstance processInstance = (ProcessInstance) ((FlowableEngineEntityEvent) event).getEntity();
            // The row is found by the engine's process instance id, not by its own key; when
            // nothing matches, no row is changed.
            SpringUtils.getBean(A1FlowInstanceService.class).update(Wrappers.lambdaUpdate(A1FlowInstanceEntity.class)
                    .set(A1FlowInstanceEntity::getStatus, FlowInstanceEnum.COMPLETED.getCode())
                    .set(A1FlowInstanceEntity::getProcessEndTime, DateUtils.getCurrentDate())
                    .eq(A1FlowInstanceEntity::getProcessInstanceId, processInstance.getProcessInstanceId()));
            // Uses the current command context, so this only works while the engine command that
            // fired the event is still running.
            UpdateA1FlowTaskTrajectory.updateEnd(CommandContextUtil.getProcessEngineConfiguration(), processInstance.getProcessInstanceId());
        }
    }

    @Override
    public boolean isFailOnException() {
        // false: the engine logs an exception thrown by this listener and goes on, without failing
        // the surrounding operation.
        return false;
    }

    @Override
    public boolean isFireOnTransactionLifecycleEvent() {
        // false, so onEvent runs as soon as the event is dispatched and getOnTransaction is not
        // consulted.
        return false;
    }

    @Override
    public String getOnTransaction() {
        return null;
    }
}

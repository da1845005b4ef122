/*
 * Engine command that completes a notification context from a task entity. Then, when the engine
 * has an enabled event dispatcher, it dispatches an A1EngineEntityEvent built from that context
 * and the given event type under the engine's configuration key. It always returns null.
 */
package org.flowable.engine.impl.cmd;

import org.flowable.common.engine.api.delegate.event.FlowableEventDispatcher;
import org.flowable.common.engine.api.delegate.event.FlowableEventType;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.delegate.event.ext.A1EngineEntityEvent;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.ext.NotifyContextBuilder;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;

/**
 * 补全通知上下文并派发通知事件
 */
public class OperateNotifyCmd implements Command<Void> {

    protected NotifyContext notifyContext;

    protected FlowableEventType eventType;

    protected TaskEntity taskEntity;

    public OperateNotifyCmd(NotifyContext notifyContext, FlowableEventType eventType, TaskEntity taskEntity) {
        this.notifyContext = notifyContext;
        this.eventType = eventType;
        this.taskEntity = taskEntity;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        // Filling happens before the dispatcher check, so it runs even when no event is sent
        // afterwards.
        new NotifyContextBuilder().fill(notifyContext, taskEntity);
        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        FlowableEventDispatcher eventDispatcher = processEngineConfiguration.getEventDispatcher();
        // A missing or disabled dispatcher is not an error: the command then ends with only the
        // context filled.
        if (eventDispatcher != null && eventDispatcher.isEnabled()) {
            eventDispatcher.dispatchEvent(new A1EngineEntityEvent(notifyContext, eventType), processEngineConfiguration.getEngineCfgKey());
        }
        return null;
    }
}

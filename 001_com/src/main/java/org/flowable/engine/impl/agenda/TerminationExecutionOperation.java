/*
 * Agenda operation that ends the whole process instance an execution belongs to, then forwards an
 * end-of-process notification and writes an end status and end time to the matching flow-instance
 * records. The opinion, operator id and name, completed task id and new status are all read from
 * ThreadMapUtil, so callers must store them on the same thread before this operation runs.
 * Deletion goes through the Flowable 5 compatibility handler for version 5 definitions and through
 * the execution entity manager otherwise.
 */
package org.flowable.engine.impl.agenda;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.impl.AsyncAction;

import java.util.Map;

import org.flowable.common.engine.api.FlowableObjectNotFoundException;
import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.common.engine.impl.db.DbSqlSession;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.entity.Entity;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.compatibility.Flowable5CompatibilityHandler;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.ext.NotifyContextBuilder;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.Flowable5Util;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminationExecutionOperation extends AbstractOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerminationExecutionOperation.class);

    protected boolean forceSynchronous;

    public TerminationExecutionOperation(CommandContext commandContext, ExecutionEntity execution) {
        super(commandContext, execution);
    }

    public TerminationExecutionOperation(CommandContext commandContext, ExecutionEntity execution, boolean forceSynchronous) {
        this(commandContext, execution);
        this.forceSynchronous = forceSynchronous;
    }

    @Override
    public void run() {
        String processInstanceId = execution.getProcessInstanceId();
        // Looks up the instance by process instance id rather than the execution's own id, so
        // running this from any child execution removes the entire instance.
        ExecutionEntity processInstanceEntity = CommandContextUtil.getExecutionEntityManager(commandContext).findById(processInstanceId);
        if (processInstanceEntity == null) {
            throw new FlowableObjectNotFoundException("No process instance found for id '" + processInstanceId + "'", ProcessInstance.class);
        }

        // An instance already deleted returns early, so a repeated termination sends no second
        // notification and leaves the status row alone.
        if (processInstanceEntity.isDeleted()) {
            return;
        }
        if (Flowable5Util.isFlowable5ProcessDefinitionId(commandContext, processInstanceEntity.getProcessDefinitionId())) {
            Flowable5CompatibilityHandler compatibilityHandler = Flowable5Util.getFlowable5CompatibilityHandler();
            compatibilityHandler.deleteProcessInstance(processInstanceId, null);
        } else {
            // No delete reason is recorded for the instance.
            CommandContextUtil.getExecutionEntityManager(commandContext).deleteProcessInstance(processInstanceEntity.getProcessInstanceId(), null, false);
        }

        /** 异步通知消息 */
        AsyncAction asyncAction = SpringUtils.getBean(AsyncAction.class);
        A1FlowInstanceService a1FlowInstanceService = SpringUtils.getBean(A1FlowInstanceService.class);
        /** 获取当前用户的意见 */
        String opinion = (String) ThreadMapUtil.get("opinion");
        // Any key not set on this thread reads as null and is passed on unchanged.
        String loginUserId = (String) ThreadMapUtil.get("currentUserId");
        String loginUsername = (String) ThreadMapUtil.get("currentUserName");
        String taskId = (String) ThreadMapUtil.get("completTaskId");

        // The task is looked up only in this command's entity cache, so it is found only if it was
        // loaded or created earlier in the same command; otherwise null is forwarded.
        Task task = CommandContextUtil.getEntityCache(commandContext).findInCache(TaskEntityImpl.class, taskId);

        // Receiver lists are left null; only sender, cause and template are filled.
        NotifyContext notifyContext = NotifyContextBuilder.buildCommon(null, null,
                opinion, loginUserId, loginUsername, MsgTemplateEnum.BPM_END_PROCESS);
        // The notification is handed to AsyncAction before the status update below.
        asyncAction.forward(notifyContext, A1EngineEventType.BPM_END_PROCESS, task);

        // The status written is whatever the caller stored under "operate", so one operation
        // serves several end states; every record with this process instance id is updated, and
        // none matching changes nothing.
        a1FlowInstanceService.update(Wrappers.lambdaUpdate(A1FlowInstanceEntity.class)
                .set(A1FlowInstanceEntity::getStatus, ThreadMapUtil.get("operate"))
                .set(A1FlowInstanceEntity::getProcessEndTime, DateUtils.getCurrentDate())
                .eq(A1FlowInstanceEntity::getProcessInstanceId, processInstanceId));
    }
}

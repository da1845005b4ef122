/*
 * Extends the deployment cache so that a lookup by definition id returns a per-instance model
 * while this thread runs an agenda operation for an instance that has one. beforeExecute pushes
 * the operation's instance id onto a thread-local stack and swaps the execution's current element
 * for the instance model's node, and the after callbacks pop that id. A missing instance entry is
 * loaded at most once per instance per command.
 */
package org.flowable.engine.impl.persistence.deploy;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.common.engine.impl.agenda.AgendaOperationExecutionListener;
import org.flowable.common.engine.impl.context.Context;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.deploy.DefaultDeploymentCache;
import org.flowable.engine.impl.agenda.AbstractOperation;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;

/**
 * 流程定义缓存：另外保存流程实例自有的模型（添加节点后的模型）。
 * 引擎在执行某个流程实例的操作时按该实例的模型运行。
 */
public class A1ProcessDefinitionCache extends DefaultDeploymentCache<ProcessDefinitionCacheEntry> implements AgendaOperationExecutionListener {

    /** 流程实例id -> 实例模型 */
    protected final Map<String, A1ProcessDefinitionCacheEntry> instanceCache = new ConcurrentHashMap<>();

    /** 当前线程正在执行的流程实例 */
    protected static final ThreadLocal<Deque<String>> CURRENT_PROCESS_INSTANCE = ThreadLocal.withInitial(ArrayDeque::new);

    /** 命令上下文属性：本次命令已查过实例模型表的流程实例 */
    protected static final String CHECKED_INSTANCES = "a1CheckedInstanceModels";

    /**
     * Yields the instance entry only if it was built from the requested definition. For example,
     * an entry stored for instance P from definition A gives null for get("B", "P"), and a null
     * instance id gives null.
     */
    public A1ProcessDefinitionCacheEntry get(String processDefinitionId, String processInstanceId) {
        A1ProcessDefinitionCacheEntry entry = processInstanceId == null ? null : instanceCache.get(processInstanceId);
        return entry != null && entry.getProcessDefinition().getId().equals(processDefinitionId) ? entry : null;
    }

    public void addProcessInstanceId(String processInstanceId, A1ProcessDefinitionCacheEntry entry) {
        instanceCache.put(processInstanceId, entry);
    }

    public void removeProcessInstance(String processInstanceId) {
        instanceCache.remove(processInstanceId);
    }

    @Override
    public ProcessDefinitionCacheEntry get(String id) {
        // peek reads the innermost pushed id. An empty stack yields null, so outside agenda
        // operations the definition-level entry is returned.
        ProcessDefinitionCacheEntry entry = loadInstanceEntry(id, CURRENT_PROCESS_INSTANCE.get().peek());
        return entry != null ? entry : super.get(id);
    }

    /**
     * 流程实例的模型；内存中没有时（重启、清空缓存后）每个命令查一次实例模型表（ACT_RE_PROCDEF_INSTANCE_MODEL）并加载，
     * 先记为查过，加载过程中按流程定义取模型，不会递归
     */
    protected A1ProcessDefinitionCacheEntry loadInstanceEntry(String id, String processInstanceId) {
        A1ProcessDefinitionCacheEntry entry = get(id, processInstanceId);
        CommandContext commandContext = Context.getCommandContext();
        // The instance id is recorded before loading, so a nested lookup for the same instance
        // during the load sees add return false and takes the definition entry instead of
        // recursing. An empty id or the absence of an active command skips loading.
        if (entry == null && StringUtils.isNoneEmpty(id, processInstanceId) && commandContext != null && checkedInstances(commandContext).add(processInstanceId)) {
            // The load's return value is ignored and the map is read again, so an entry appears
            // only if the load stored one.
            ProcessDefinitionUtil.getBpmnModel(id, processInstanceId);
            entry = get(id, processInstanceId);
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    protected Set<String> checkedInstances(CommandContext commandContext) {
        // Because the set is kept as a command context attribute, it lasts for one command; a
        // later command may try the same instance again.
        Set<String> checked = (Set<String>) commandContext.getAttribute(CHECKED_INSTANCES);
        if (checked == null) {
            checked = new HashSet<>();
            commandContext.addAttribute(CHECKED_INSTANCES, checked);
        }
        return checked;
    }

    @Override
    public void clear() {
        super.clear();
        instanceCache.clear();
    }

    @Override
    public void beforeExecute(CommandContext commandContext, Runnable runnable) {
        String processInstanceId = null;
        ExecutionEntity execution = runnable instanceof AbstractOperation ? ((AbstractOperation) runnable).getExecution() : null;
        if (execution != null) {
            processInstanceId = execution.getProcessInstanceId();
            // 命令中在代理操作之外（如任务完成时）按流程定义模型取到的当前节点，换成实例模型中的节点
            A1ProcessDefinitionCacheEntry entry = loadInstanceEntry(execution.getProcessDefinitionId(), processInstanceId);
            // The element is replaced only when an instance model exists, the execution has a
            // current activity and that activity id is found in the instance model.
            FlowElement flowElement = entry == null || execution.getCurrentActivityId() == null ? null
                    : entry.getProcess().getFlowElement(execution.getCurrentActivityId(), true);
            if (flowElement != null) {
                execution.setCurrentFlowElement(flowElement);
            }
        }
        // An empty string stands for no instance, so that each poll removes exactly the entry
        // pushed here; isNoneEmpty in loadInstanceEntry rejects it.
        CURRENT_PROCESS_INSTANCE.get().push(processInstanceId == null ? "" : processInstanceId);
    }

    @Override
    public void afterExecute(CommandContext commandContext, Runnable runnable) {
        // Popping in both the normal and the exception callback keeps the stack balanced; a missed
        // pop would leave a finished instance id at the head for later operations on this thread.
        CURRENT_PROCESS_INSTANCE.get().poll();
    }

    @Override
    public void afterExecuteException(CommandContext commandContext, Runnable runnable, Throwable throwable) {
        CURRENT_PROCESS_INSTANCE.get().poll();
    }
}

package org.flowable.engine.impl.persistence.deploy;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.flowable.common.engine.impl.agenda.AgendaOperationExecutionListener;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.deploy.DefaultDeploymentCache;
import org.flowable.engine.impl.agenda.AbstractOperation;

/**
 * 流程定义缓存：另外保存流程实例自有的模型（添加节点后的模型）。
 * 引擎在执行某个流程实例的操作时按该实例的模型运行。
 */
public class A1ProcessDefinitionCache extends DefaultDeploymentCache<ProcessDefinitionCacheEntry> implements AgendaOperationExecutionListener {

    /** 流程实例id -> 实例模型 */
    protected final Map<String, A1ProcessDefinitionCacheEntry> instanceCache = new ConcurrentHashMap<>();

    /** 当前线程正在执行的流程实例 */
    protected static final ThreadLocal<Deque<String>> CURRENT_PROCESS_INSTANCE = ThreadLocal.withInitial(ArrayDeque::new);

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
        ProcessDefinitionCacheEntry entry = get(id, CURRENT_PROCESS_INSTANCE.get().peek());
        return entry != null ? entry : super.get(id);
    }

    @Override
    public void clear() {
        super.clear();
        instanceCache.clear();
    }

    @Override
    public void beforeExecute(CommandContext commandContext, Runnable runnable) {
        String processInstanceId = null;
        if (runnable instanceof AbstractOperation && ((AbstractOperation) runnable).getExecution() != null) {
            processInstanceId = ((AbstractOperation) runnable).getExecution().getProcessInstanceId();
        }
        CURRENT_PROCESS_INSTANCE.get().push(processInstanceId == null ? "" : processInstanceId);
    }

    @Override
    public void afterExecute(CommandContext commandContext, Runnable runnable) {
        CURRENT_PROCESS_INSTANCE.get().poll();
    }

    @Override
    public void afterExecuteException(CommandContext commandContext, Runnable runnable, Throwable throwable) {
        CURRENT_PROCESS_INSTANCE.get().poll();
    }
}

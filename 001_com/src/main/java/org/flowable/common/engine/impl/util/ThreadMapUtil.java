/*
 * Per-thread key/value map that carries data such as the operator, action, task id and flow
 * instance through one request and the engine commands it runs. withInitial creates the map on
 * first access, so get and put never see a null map. Two typed accessors wrap fixed keys with
 * casts. A missing key yields null, and a value of another type under those keys fails the cast.
 */
package org.flowable.common.engine.impl.util;

import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;

import java.util.HashMap;
import java.util.Map;

import org.flowable.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 线程上下文：在一次请求（及其引擎命令）中传递操作人、动作、任务等数据
 */
public class ThreadMapUtil {

    private static final ThreadLocal<Map<String, Object>> THREAD_MAP = ThreadLocal.withInitial(HashMap::new);

    private static final String A1_FLOW_INSTANCE_ENTITY = "a1FlowInstanceEntity";

    private static final String EXECUTION_ENTITY = "executionEntity";

    public static Object get(String key) {
        return THREAD_MAP.get().get(key);
    }

    public static void put(String key, Object value) {
        THREAD_MAP.get().put(key, value);
    }

    /**
     * Drops the whole map for this thread. Without this call, values stay on a pooled thread and
     * are seen by its next request.
     */
    public static void remove() {
        THREAD_MAP.remove();
    }

    public static A1FlowInstanceEntity getA1FlowInstanceEntity() {
        return (A1FlowInstanceEntity) get(A1_FLOW_INSTANCE_ENTITY);
    }

    public static void setA1FlowInstanceEntity(A1FlowInstanceEntity a1FlowInstanceEntity) {
        put(A1_FLOW_INSTANCE_ENTITY, a1FlowInstanceEntity);
    }

    public static ExecutionEntity getExecutionEntity() {
        return (ExecutionEntity) get(EXECUTION_ENTITY);
    }

    public static void setExecutionEntity(ExecutionEntity executionEntity) {
        put(EXECUTION_ENTITY, executionEntity);
    }
}

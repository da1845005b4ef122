/*
 * Looks up a flow-instance record and a runtime execution by id, reusing the copy cached for the
 * current thread in ThreadMapUtil when it matches and otherwise querying and replacing that cache.
 * Both methods fetch their service beans from the Spring context on every call.
 */
package org.flowable.common.engine.impl.util;

import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.springframework.util.Assert;

/**
 * @Description 上下文的相关工具类
 */
public class FlowContextUtils {

    /**
     * 根据流程实例ID获取流程实例对象
     */
    public static A1FlowInstanceEntity getA1FlowInstanceEntity(String processInstanceId) {
        A1FlowInstanceService a1FlowInstanceService = SpringUtils.getBean(A1FlowInstanceService.class);
        A1FlowInstanceEntity a1FlowInstanceEntity =  ThreadMapUtil.getA1FlowInstanceEntity();
        // 缓存的是别的流程实例时重新查询（发起中尚未保存的实例还没有流程实例ID）
        if (a1FlowInstanceEntity == null || a1FlowInstanceEntity.getProcessInstanceId() != null && !a1FlowInstanceEntity.getProcessInstanceId().equals(processInstanceId)) {
            a1FlowInstanceEntity = a1FlowInstanceService.getFlowInstanceByProcessInstanceId(processInstanceId);
            // A missing record fails here with IllegalArgumentException, before the thread cache
            // is replaced.
            Assert.notNull(a1FlowInstanceEntity, "流程实例不存在！");
            ThreadMapUtil.setA1FlowInstanceEntity(a1FlowInstanceEntity);
        }
        return a1FlowInstanceEntity;
    }

    /**
     * 获取流程执行实例
     */
    public static ExecutionEntity getExecutionEntity(String executionId) {
        RuntimeService runtimeService = SpringUtils.getBean(RuntimeService.class);
        ExecutionEntity execution = ThreadMapUtil.getExecutionEntity();
        if (execution == null || !execution.getId().equals(executionId)) {
            // singleResult yields null when no execution matches; that null is cached, so the next
            // call queries again.
            execution = (ExecutionEntity) runtimeService.createExecutionQuery().executionId(executionId).singleResult();
            ThreadMapUtil.setExecutionEntity(execution);
        }
        return execution;
    }
}

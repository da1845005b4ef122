/*
 * Contract for logic run when a task expires, given the engine's task entity.
 */
package com.elvivan.bpmn.engine.expire;

import org.flowable.task.service.impl.persistence.entity.TaskEntity;

public interface TaskExpireHandler {
    /**
     * 任务过期逻辑
     * @param taskEntity
     */
    void excution(TaskEntity taskEntity);
}

/*
 * Data-access interface for task-pool rows: single and bulk inserts, lookups by task id or process
 * instance id, and an end update by task id.
 */
package com.elvivan.bpmn.bpmplugin.dao;

import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPool;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BpmTaskPoolDao {
    int addPoolTask(BpmTaskPool bpmTaskPool);

    void addPoolTaskBatch(@Param("list") List<BpmTaskPool> bpmTaskPool);

    BpmTaskPool getByTaskId(String taskId);

    List<BpmTaskPool> getByProcId(String procInstId);

    void updateEndByTaskId(BpmTaskPool bpmTaskPool);
}

/*
 * Contract for the task pool: adding a pending task for a given user, reading pool entries by task
 * id or process instance id, and marking an entry ended by its task id.
 */
package com.elvivan.bpmn.bpmplugin.service;

import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPool;
import com.elvivan.bpmn.bpmplugin.vo.BpmTaskPoolVO;

import java.util.List;

public interface BpmTaskPoolService {

    /**
     * 新增待办任务
     */
    boolean addPoolTask(BpmTaskPoolVO bpmTaskPoolVO,String user);

    /**
     * 根据任务id查询
     */
    BpmTaskPool getByTaskId(String taskId);

    /**
     * 根据流程id查询任务
     */
    List<BpmTaskPool> getByProcId(String procInstId);

    /**
     * 根据任务id更新任务状态
     */
    void updateEndByTaskId(BpmTaskPool bpmTaskPool);
}

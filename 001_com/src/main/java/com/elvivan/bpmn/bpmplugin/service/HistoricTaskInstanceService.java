package com.elvivan.bpmn.bpmplugin.service;

import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.service.impl.persistence.entity.HistoricTaskInstanceEntityImpl;

/**
 * 历史流程任务Service
 */
public interface HistoricTaskInstanceService {

    /**
     * 转交待办自动生成的已办记录的删除原因标记
     */
    public static final String TRANSFER_TASK_AUTO_COPY = "TRANSFERTASKAUTOCOPY";

    /**
     * 新增历史任务
     */
    public int insertHistoricTaskInstance(HistoricTaskInstanceEntityImpl historicTaskInstanceEntity);

    /**
     * 转交待办已办处理
     *
     * @param ruTaskAssignee 转交人
     */
    public void transferTaskAutoCopy(HistoricTaskInstance preTask, String ruTaskAssignee);

}

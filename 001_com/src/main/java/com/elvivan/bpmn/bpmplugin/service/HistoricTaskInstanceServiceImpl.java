/*
 * Writes historic task records through HistoricTaskInstanceDao. transferTaskAutoCopy turns an
 * earlier historic task into a completed-task record for a transfer: it overwrites that record's
 * id, assignee, end time and delete reason, then stores it through insertHistoricTaskInstance. The
 * stored row therefore copies the earlier task but is tagged with TRANSFER_TASK_AUTO_COPY.
 */
package com.elvivan.bpmn.bpmplugin.service;

import com.elvivan.bpmn.bpmplugin.dao.HistoricTaskInstanceDao;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.SnowflakeIdWorkerUtils;

import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.service.impl.persistence.entity.HistoricTaskInstanceEntityImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 历史流程任务ServiceImpl
 */
@Service("historicTaskInstanceService")
public class HistoricTaskInstanceServiceImpl implements HistoricTaskInstanceService {

    @Autowired
    private HistoricTaskInstanceDao historicTaskInstanceDao;


    /**
     * 新增历史任务
     */
    @Override
    public int insertHistoricTaskInstance(HistoricTaskInstanceEntityImpl historicTaskInstanceEntity) {
        return historicTaskInstanceDao.insertHistoricTaskInstance(historicTaskInstanceEntity);
    }

    /**
     * 转交待办已办处理
     *
     * @param ruTaskAssignee 转交人
     */
    @Override
    public void transferTaskAutoCopy(HistoricTaskInstance preTask, String ruTaskAssignee) {
        // A null preTask does nothing, so no record is written.
        if (preTask != null) {
            // The cast requires the runtime object to be a HistoricTaskInstanceEntityImpl,
            // otherwise a ClassCastException is thrown; the setters below change the caller's
            // object itself, not a copy.
            HistoricTaskInstanceEntityImpl historicTaskInstanceEntity = (HistoricTaskInstanceEntityImpl) preTask;
            //id
            historicTaskInstanceEntity.setId(SnowflakeIdWorkerUtils.getNextId());
            //拥有转交权限的人的待办信息
            historicTaskInstanceEntity.setAssignee(ruTaskAssignee);
            //结束时间
            historicTaskInstanceEntity.setEndTime(DateUtils.getCurrentDate());
            //DELETED_REASON_为TRANSFERTASKAUTOCOPY: 表示随着转交的已办人已处理
            historicTaskInstanceEntity.setDeleteReason(HistoricTaskInstanceService.TRANSFER_TASK_AUTO_COPY);

            // The insert count returned by the DAO is dropped here.
            insertHistoricTaskInstance(historicTaskInstanceEntity);
        }
    }
}

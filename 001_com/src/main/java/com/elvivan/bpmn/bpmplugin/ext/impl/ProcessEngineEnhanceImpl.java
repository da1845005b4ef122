/*
 * Spring service that forwards each extension operation to TaskDataDao, applying it first to the
 * runtime task data and then to the historic task data with the same arguments.
 */
package com.elvivan.bpmn.bpmplugin.ext.impl;

import com.elvivan.bpmn.bpmplugin.ext.ProcessEngineEnhance;
import com.elvivan.bpmn.engine.dao.TaskDataDao;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程引擎拓展：BPM自定义逻辑处理接口实现类
 */
@Service("processEngineEnhance")
public class ProcessEngineEnhanceImpl implements ProcessEngineEnhance {

    @Autowired
    private TaskDataDao taskDataDao;

    /**
     * The two updates are separate DAO calls; if the runtime update throws, the history update is
     * not attempted.
     */
    @Override
    public void claim(String taskId, String userId) {
        //流程任务-任务待办处理人变更
        taskDataDao.updateRunTaskHandler(taskId, userId);
        //流程历史任务-任务待办处理人变更
        taskDataDao.updateHisTaskHandler(taskId, userId);
    }

    @Override
    public void setScopeType(String taskId, String scopeType) {
        //流程任务-任务关联的审批范围
        taskDataDao.setRunScopeType(taskId, scopeType);
        //流程历史任务-任务关联的审批范围
        taskDataDao.setHisScopeType(taskId, scopeType);
    }

    /**
     * One id collection feeds both deletes, historic task rows first and activity rows second.
     */
    @Override
    public void deletedFrontSignNode(Collection<String> idList) {
        //删除历史流程任务数据：前加签节点跟节点数据
        taskDataDao.deletedHistoryTaskInstanceByIdList(idList);
        //删除任务节点活动数据：前加签节点跟节点数据
        taskDataDao.deletedTaskActivityByIdList(idList);
    }
}

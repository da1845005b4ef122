package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.Collection;
import java.util.List;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.AuditHistory;

/**
 * 流程任务轨迹
 */
public interface A1FlowTaskTrajectoryService extends IService<A1FlowTaskTrajectoryEntry> {

    /**
     * 获取指定taskId的轨迹
     */
    List<A1FlowTaskTrajectoryEntry> getByTaskId(String taskId);

    /**
     * 根据流程实例id获取流程轨迹表数据
     */
    List<A1FlowTaskTrajectoryEntry> listByProcessInstanceId(String processInstanceId);

    /**
     * 根据流程实例id列表获取流程轨迹表数据
     */
    List<A1FlowTaskTrajectoryEntry> listByProcessInstanceIdList(Collection<String> processInstanceIds);

    /**
     * 审批历史分页查询
     */
    IPage<AuditHistory> auditHisListPage(Page<AuditHistory> page, QueryWrapper<AuditHistory> queryWrapper);
}

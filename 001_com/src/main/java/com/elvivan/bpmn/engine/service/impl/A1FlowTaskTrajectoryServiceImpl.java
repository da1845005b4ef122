/*
 * Reads task trajectory rows through MyBatis-Plus: by task id, by one process instance, or by a
 * set of instances, plus a paged audit history query handed to the mapper.
 * A1FlowInstanceServiceImpl reads rows by instance to build its opinion entries and groups them by
 * task id.
 */
package com.elvivan.bpmn.engine.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryDao;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.AuditHistory;
import org.springframework.stereotype.Service;

@Service
public class A1FlowTaskTrajectoryServiceImpl extends ServiceImpl<A1FlowTaskTrajectoryDao, A1FlowTaskTrajectoryEntry> implements A1FlowTaskTrajectoryService {
    @Override
    public List<A1FlowTaskTrajectoryEntry> getByTaskId(String taskId) {
        // Returns a list because several trajectory rows can share one task id.
        return lambdaQuery().eq(A1FlowTaskTrajectoryEntry::getTaskId, taskId).list();
    }

    @Override
    public List<A1FlowTaskTrajectoryEntry> listByProcessInstanceId(String processInstanceId) {
        return lambdaQuery().eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, processInstanceId).list();
    }

    @Override
    public List<A1FlowTaskTrajectoryEntry> listByProcessInstanceIdList(Collection<String> processInstanceIdList) {
        // A null or empty collection returns an empty list without running a query with an empty
        // IN list.
        if (CollectionUtil.isEmpty(processInstanceIdList)) {
            return Collections.emptyList();
        }
        return lambdaQuery().in(A1FlowTaskTrajectoryEntry::getProcessInstanceId, processInstanceIdList).list();
    }

    /**
     * Paging and filtering are done by the mapper's own SQL, using the caller's page and wrapper
     * unchanged.
     */
    @Override
    public IPage<AuditHistory> auditHisListPage(Page<AuditHistory> page, QueryWrapper<AuditHistory> queryWrapper) {
        return baseMapper.auditHisListPage(page, queryWrapper);
    }
}

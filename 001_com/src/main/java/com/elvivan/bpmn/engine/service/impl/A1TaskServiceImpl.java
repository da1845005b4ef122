/*
 * Paged task-list queries handed to the task data mapper: to-do and done lists scoped to a login
 * user id, and an admin to-do list with no user scope. Each passes the caller's page and query
 * wrapper through unchanged.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.engine.dao.TaskDataDao;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;
import com.elvivan.bpmn.engine.service.A1TaskService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class A1TaskServiceImpl extends ServiceImpl<TaskDataDao, TaskDataEntity> implements A1TaskService {

    /**
     * loginUserId goes to the mapper as a separate parameter, and the mapper's query does the
     * scoping by user.
     */
    @Override
    public IPage<TaskDataEntity> getTodoListPage(Page<TaskDataEntity> page, QueryWrapper<TaskDataEntity> queryWrapper, String loginUserId) {
        return baseMapper.getTodoListPage(page, queryWrapper, loginUserId);
    }

    @Override
    public IPage<TaskDataEntity> getDoneListPage(Page<TaskDataEntity> page, QueryWrapper<TaskDataEntity> queryWrapper, String loginUserId) {
        return baseMapper.getDoneListPage(page, queryWrapper, loginUserId);
    }

    @Override
    public IPage<TaskDataEntity> getAdminTodoPage(Page<TaskDataEntity> page, QueryWrapper<TaskDataEntity> queryWrapper) {
        return baseMapper.getAdminTodoPage(page, queryWrapper);
    }
}

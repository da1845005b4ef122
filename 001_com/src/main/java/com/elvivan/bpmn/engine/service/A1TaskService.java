/*
 * Paged task-data queries on top of the MyBatis-Plus service for TaskDataEntity: each method takes
 * a caller-built Page and QueryWrapper and returns an IPage.
 */
package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;

/**
 * The to-do and done queries also take a user id to narrow results to one user, while the admin
 * to-do query takes none.
 */
public interface A1TaskService extends IService<TaskDataEntity> {

    /**
     * 获取待办
     */
    IPage<TaskDataEntity> getTodoListPage(Page<TaskDataEntity> page
            , QueryWrapper<TaskDataEntity> queryWrapper
            , String userId);

    /**
     * 获取已办
     */
    IPage<TaskDataEntity> getDoneListPage(Page<TaskDataEntity> page
            , QueryWrapper<TaskDataEntity> queryWrapper
            , String userId);

    /**
     * 管理员待办查询
     * @param page
     * @param queryWrapper
     * @return
     */
    IPage<TaskDataEntity> getAdminTodoPage(Page<TaskDataEntity> page, QueryWrapper<TaskDataEntity> queryWrapper);
}

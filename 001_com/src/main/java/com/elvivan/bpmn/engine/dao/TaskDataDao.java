/*
 * Task data access beyond generic CRUD: paged to-do, done and admin to-do lists, handler and
 * scope-type updates in run and history variants, bulk deletes by id collections, and lookups by
 * user or task ids. The SQL lives in mapper statements bound through these @Param names.
 */
package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TaskDataDao extends BaseMapper<TaskDataEntity> {
	
    /**
     * The caller's wrapper is passed as "ew" and the login user id separately, so the mapped SQL
     * can apply both filters.
     */
    IPage<TaskDataEntity> getTodoListPage(@Param("page") Page<TaskDataEntity> page, @Param("ew")QueryWrapper<TaskDataEntity> wrapper, @Param("loginUserId") String loginUserId);

    IPage<TaskDataEntity> getDoneListPage(@Param("page") Page<TaskDataEntity> page, @Param("ew")QueryWrapper<TaskDataEntity> wrapper, @Param("loginUserId") String loginUserId);
    
    /**
     * Unlike the user lists, this takes no user id, so only the wrapper narrows the result.
     */
    IPage<TaskDataEntity> getAdminTodoPage(@Param("page") Page<TaskDataEntity> page, @Param("ew")QueryWrapper<TaskDataEntity> wrapper);

    /**
     * Run and history tables each have their own handler and scope-type update, so callers pick
     * the variant per table.
     */
    void updateRunTaskHandler(@Param("taskId") String taskId, @Param("userId") String userId);

    void updateHisTaskHandler(@Param("taskId") String taskId,@Param("userId") String userId);
    
    void setRunScopeType(@Param("taskId") String taskId, @Param("scopeType") String scopeType);

    void setHisScopeType(@Param("taskId") String taskId,@Param("scopeType")String scopeType);

    void deletedHistoryTaskInstanceByIdList(@Param("idList") Collection<String> idList);

    void deletedTaskActivityByIdList( @Param("taskIdList") Collection<String> taskIdList);

    List<TaskDataEntity> selectByUserId(@Param("loginUserId") String loginUserId);

    List<TaskDataEntity> selectByTaskIdList(@Param("taskIdList") List<String> taskIdList);

}

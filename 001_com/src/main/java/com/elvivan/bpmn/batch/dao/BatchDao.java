/*
 * MyBatis mapper for bulk operations on Flowable data: runtime and historic tasks, process and
 * task version migration, identity links, and deployment XML.
 */
package com.elvivan.bpmn.batch.dao;

import com.elvivan.bpmn.batch.entity.MigrateProcEntity;
import com.elvivan.bpmn.batch.vo.IdentityLinkEntityVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.flowable.task.service.impl.persistence.entity.HistoricTaskInstanceEntityImpl;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;

public interface BatchDao {
    void updateTaskHandlerToNuLL(@Param("list") List<String> list);

    /**
     * Takes Flowable's own entity classes, so the SQL binds to their property names.
     */
    void insertTask(TaskEntityImpl entity);

    void insertHistoricTaskInstance(HistoricTaskInstanceEntityImpl entity);

    void deleteTask(@Param("taskId") String taskId);

    List<String> selectPidByTaskIds(@Param("list") List<String> taskList);

    void updateHisProcInstId(@Param("list") List<String> pidList, @Param("userNo") String userNo);

    /**
     * The three migrate methods share one MigrateProcEntity argument type, so the same object can
     * be passed to each of them.
     */
    void migrateProcToNewVersion(MigrateProcEntity migrateProcEntity);

    void migrateRuTaskToNewVersion(MigrateProcEntity migrateProcEntity);

    void migrateHiTaskToNewVersion(MigrateProcEntity migrateProcEntity);

    void bulkInsertIdentityLink(@Param("list") List<IdentityLinkEntityVo> identityLinkEntityVoList);

    void deleteIdentityLink(@Param("taskId") String taskId);

    void updateByte(@Param("deploymentId") String deploymentId, @Param("decodeXml") String decodeXml);
}

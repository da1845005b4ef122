/*
 * Data-access interface with two bulk inserts of task entities, each binding its list under the
 * parameter name list.
 */
package com.elvivan.bpmn.bpmplugin.dao;

import com.elvivan.bpmn.bpmplugin.domain.BpmRuTaskEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BpmRuTaskDao {
    void batchInsert(@Param("list") List<BpmRuTaskEntity> insertTasks);

    void batchHisTaskInsert(@Param("list") List<BpmRuTaskEntity> insertHisTasks);
}

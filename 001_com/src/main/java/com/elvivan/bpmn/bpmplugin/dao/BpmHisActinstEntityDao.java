/*
 * Data-access interface for activity-instance rows: two bulk inserts that bind their list under
 * the name list, and one update keyed by task id.
 */
package com.elvivan.bpmn.bpmplugin.dao;

import com.elvivan.bpmn.bpmplugin.domain.BpmHisActinstEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BpmHisActinstEntityDao {
    void bulkInsertHistoricActivityInstance(@Param("list") List<BpmHisActinstEntity> activityInstances);

    void bulkInsertActivityInstance(@Param("list") List<BpmHisActinstEntity> activityInstances);

    void updateActinst(String taskId);
}

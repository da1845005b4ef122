/*
 * Data-access interface that inserts one Flowable historic task instance entity and returns an int
 * result.
 */
package com.elvivan.bpmn.bpmplugin.dao;

import org.flowable.task.service.impl.persistence.entity.HistoricTaskInstanceEntityImpl;

public interface HistoricTaskInstanceDao {
    int insertHistoricTaskInstance(HistoricTaskInstanceEntityImpl historicTaskInstanceEntity);
}

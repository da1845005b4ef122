/*
 * Batch persistence contract for lists of BpmRuTaskEntity, written either as runtime tasks or as
 * history tasks.
 */
package com.elvivan.bpmn.bpmplugin.service;

import com.elvivan.bpmn.bpmplugin.domain.BpmRuTaskEntity;

import java.util.List;

/**
 * 待办流程任务Service 批量用
 * @ClassName BpmRuTaskService
 */
public interface BpmRuTaskService {

    void batchInsert(List<BpmRuTaskEntity> bpmRuTaskEntities);

    void batchHisTaskInsert(List<BpmRuTaskEntity> bpmRuTaskEntities);

}

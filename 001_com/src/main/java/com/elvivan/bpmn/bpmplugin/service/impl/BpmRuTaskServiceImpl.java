/*
 * Spring service that passes each batch of BpmRuTaskEntity straight to BpmRuTaskDao, as runtime
 * task rows or as history task rows, without checks or changes.
 */
package com.elvivan.bpmn.bpmplugin.service.impl;

import com.elvivan.bpmn.bpmplugin.dao.BpmRuTaskDao;
import com.elvivan.bpmn.bpmplugin.domain.BpmRuTaskEntity;
import com.elvivan.bpmn.bpmplugin.service.BpmRuTaskService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("bpmRuTaskService")
public class BpmRuTaskServiceImpl implements BpmRuTaskService {

    @Autowired
    private BpmRuTaskDao bpmRuTaskDao;

    @Override
    public void batchInsert(List<BpmRuTaskEntity> bpmRuTaskEntities) {
        // The list reaches the DAO unchanged, so any empty or null handling happens there.
        bpmRuTaskDao.batchInsert(bpmRuTaskEntities);
    }

    @Override
    public void batchHisTaskInsert(List<BpmRuTaskEntity> bpmRuTaskEntities) {
        // Takes the same entity type as batchInsert, so one list can be written to both targets.
        bpmRuTaskDao.batchHisTaskInsert(bpmRuTaskEntities);
    }

}

/*
 * Migrates a process instance to a new definition version by running three DAO updates in one
 * transaction: the process itself, its runtime tasks, and its historic tasks.
 */
package com.elvivan.bpmn.batch.service.impl;

import com.elvivan.bpmn.batch.dao.BatchDao;
import com.elvivan.bpmn.batch.entity.MigrateProcEntity;
import com.elvivan.bpmn.batch.service.BatchWorkFlowService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BatchWorkFlowServiceImpl implements BatchWorkFlowService {

    @Autowired
    private BatchDao batchDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void migrateNewVersion(MigrateProcEntity migrateProcEntity) {
        batchDao.migrateProcToNewVersion(migrateProcEntity);
        batchDao.migrateRuTaskToNewVersion(migrateProcEntity);
        batchDao.migrateHiTaskToNewVersion(migrateProcEntity);
    }
}

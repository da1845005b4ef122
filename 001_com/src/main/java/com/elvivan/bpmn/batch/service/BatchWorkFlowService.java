/*
 * Declares one operation that migrates the process instance described by a MigrateProcEntity to a
 * new definition version.
 */
package com.elvivan.bpmn.batch.service;

import com.elvivan.bpmn.batch.entity.MigrateProcEntity;

public interface BatchWorkFlowService {
    void migrateNewVersion(MigrateProcEntity migrateProcEntity);
}

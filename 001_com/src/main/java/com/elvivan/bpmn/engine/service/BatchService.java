/*
 * Bulk reassignment: transfer takes a DTO plus the old user, and handover takes the before and
 * after users.
 */
package com.elvivan.bpmn.engine.service;

import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.engine.vo.BatchTransferDTO;

public interface BatchService {

    void transfer(BatchTransferDTO batchTransferDTO, String oldUserId, String oldUserName);

    void handover(UcUser beforeUser, UcUser afterUser);
}

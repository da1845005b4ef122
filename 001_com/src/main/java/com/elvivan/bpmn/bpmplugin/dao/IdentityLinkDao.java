/*
 * Data-access interface for identity links: a bulk insert, a bulk delete by task ids, and an
 * assignee lookup that binds its ids as taskIds.
 */
package com.elvivan.bpmn.bpmplugin.dao;

import com.elvivan.bpmn.bpmplugin.domain.IdentityLinkEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IdentityLinkDao {
    void bulkInsertIdentityLink(@Param("list") List<IdentityLinkEntity> identityLinks);

    void bulkDeleted(@Param("list") List<String> taskIds);

    List<IdentityLinkEntity> getAssigneeByTaskIds(@Param("taskIds") List<String> taskIds);
}

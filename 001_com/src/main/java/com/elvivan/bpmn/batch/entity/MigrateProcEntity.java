/*
 * Carries what a process migration needs: the instance id, its old and new definition versions,
 * and a list of task ids.
 */
package com.elvivan.bpmn.batch.entity;

import lombok.Data;

import java.util.List;

@Data
public class MigrateProcEntity {

    private String id;

    private String processInstanceId;

    private String oldProcessDefinitionVersion;

    private String newProcessDefinitionVersion;

    private List<String> taskIds;
}

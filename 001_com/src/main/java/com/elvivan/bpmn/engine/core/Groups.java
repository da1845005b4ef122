package com.elvivan.bpmn.engine.core;

/**
 * The group type constants separate system groups from workflow groups.
 */
public interface Groups {

    /**
     * The id of the camunda admin group in a default installation.
     */
    String CAMUNDA_ADMIN = "camunda-admin";

    String GROUP_TYPE_SYSTEM = "SYSTEM";

    String GROUP_TYPE_WORKFLOW = "WORKFLOW";
}

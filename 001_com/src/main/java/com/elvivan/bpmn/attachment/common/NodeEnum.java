/*
 * Two node kinds, each with the string code stored on attachments; for example,
 * USER_TASK.getType() returns UserTask.
 */
package com.elvivan.bpmn.attachment.common;

/**
 * 附件所在的业务节点
 */
public enum NodeEnum {
    START_EVENT("StartEvent"),
    USER_TASK("UserTask");

    private final String type;

    NodeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

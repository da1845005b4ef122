/*
 * Three lower-case status codes stored on attachments; for example, RUN.getType() returns run.
 */
package com.elvivan.bpmn.attachment.common;

/**
 * 附件业务状态
 */
public enum StatusEnum {
    DRAFT("draft"),
    RUN("run"),
    END("end");

    private final String type;

    StatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

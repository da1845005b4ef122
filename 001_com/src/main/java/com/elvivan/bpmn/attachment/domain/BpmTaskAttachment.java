/*
 * Serializable Lombok bean for a task's opinion and its files. bizNode and bizStatus hold the
 * string codes of NodeEnum and StatusEnum, the detail list holds the files, and both timestamps
 * serialize as GMT+8 text.
 */
package com.elvivan.bpmn.attachment.domain;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 任务附件（办理意见与所附文件）
 */
@Data
@NoArgsConstructor
public class BpmTaskAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String modelKey;

    /** 流程定义id */
    private String defId;

    private String processInstanceId;

    private String taskId;

    /** 业务节点 {@link com.elvivan.bpmn.attachment.common.NodeEnum} */
    private String bizNode;

    /** 业务状态 {@link com.elvivan.bpmn.attachment.common.StatusEnum} */
    private String bizStatus;

    private String userNo;

    private String opinion;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;

    /** 附件文件 */
    private List<BpmTaskAttachmentDetailed> bpmTaskAttachmentDetailedList = new ArrayList<>();

    /**
     * Sets only id, defId and opinion; every other field stays null and the file list stays empty.
     */
    public BpmTaskAttachment(String id, String defId, String opinion) {
        this.id = id;
        this.defId = defId;
        this.opinion = opinion;
    }
}

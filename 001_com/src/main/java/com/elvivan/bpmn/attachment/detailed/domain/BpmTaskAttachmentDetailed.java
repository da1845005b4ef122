/*
 * Serializable Lombok bean for one file of an attachment, linked to that attachment through
 * parentId.
 */
package com.elvivan.bpmn.attachment.detailed.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 任务附件明细（文件）
 */
@Data
public class BpmTaskAttachmentDetailed implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** 所属附件id */
    private String parentId;

    private String fileName;

    private String fileUrl;

    private Long fileSize;

    private String fileType;

    /**
     * Jackson writes and reads this date as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the server's
     * default zone is.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
}

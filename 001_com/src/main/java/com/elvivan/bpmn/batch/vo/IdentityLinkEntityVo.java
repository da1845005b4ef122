package com.elvivan.bpmn.batch.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 任务候选人（ACT_RU_IDENTITYLINK 的行）
 */
@Data
public class IdentityLinkEntityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String type;

    private String userId;

    private String groupId;

    private String taskId;

    private String processInstanceId;

    private String processDefId;
}

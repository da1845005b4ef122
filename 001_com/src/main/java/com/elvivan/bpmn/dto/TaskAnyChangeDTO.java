/*
 * Serializable carrier for a change to a task: the task and process ids, the operation with its
 * opinion and priority, a target activity and assignee, receiving users, attachments and a
 * free-form business map. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.elvivan.bpmn.dto;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.combination.user.entity.UcUser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TaskAnyChangeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;

    private String taskTitle;

    private String operate;

    private String priority;

    private String opinion;

    private String processInstanceId;

    private String newActivityId;

    private String newActivityAssignee;

    private List<UcUser> receiverUserInfoList;

    private List<BpmTaskAttachmentDetailed> attachmentDetailedList;

    private Map<String,Object> businessObj;

}

/*
 * Holds a carbon-copy request: recipients, opinion, title, task ID and attachment details. Lombok
 * @Data supplies accessors, equals, hashCode and toString over all five fields.
 */
package com.elvivan.bpmn.engine.vo;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import lombok.Data;

import java.util.List;

/**
 * <p>描述: 抄送VO</p>
 *
 **/
@Data
public class CopyToTaskVO {
    private List<UcUser> usersInfo;//抄送用户
    private String opinion;//抄送意见
    private String taskTitle;//抄送标题
    private String taskId;
    private List<BpmTaskAttachmentDetailed> attachmentDetailedList;
}

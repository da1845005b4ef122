package com.elvivan.bpmn.engine.vo;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import lombok.Data;

import java.util.List;

/**
 * @classname: TransferTaskVO
 * @description: 审批字段
 */
@Data
public class TransferTaskVO {

    /**
     * 用户数据
     */
    private UcUser usersInfo;

    /**
     * 意见
     */
    private String opinion;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 附件
     */
    private List<BpmTaskAttachmentDetailed> attachmentDetailedList;

}

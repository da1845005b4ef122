/*
 * Service contract for task attachments: saving an attachment with its detail rows, updating it,
 * and loading attachments with their details for several process instances.
 */
package com.elvivan.bpmn.attachment.service;

import com.elvivan.bpmn.attachment.domain.BpmTaskAttachment;

import java.util.Collection;
import java.util.List;

/**
 * 任务附件Service接口
 *
 */
public interface IBpmTaskAttachmentService
{
    int insertBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment,boolean insertFlag);

    int updateBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment);

    List<BpmTaskAttachment> selectBpmTaskAttachmentByProcessInstanceIdList(Collection<String> procInstIdCollection);
}

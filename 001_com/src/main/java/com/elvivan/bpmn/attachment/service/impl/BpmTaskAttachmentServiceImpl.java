/*
 * Stores and loads task attachments together with their detail rows, using one mapper for
 * attachments and one for details. Saving writes the attachment first, by insert or update, then
 * batch-inserts its details in one transaction. Loading fetches the attachments for many process
 * instances, then all their details in a single query, and attaches the details by parent id.
 */
package com.elvivan.bpmn.attachment.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.elvivan.bpmn.attachment.dao.BpmTaskAttachmentDao;
import com.elvivan.bpmn.attachment.detailed.dao.BpmTaskAttachmentDetailedDao;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.attachment.domain.BpmTaskAttachment;
import com.elvivan.bpmn.attachment.service.IBpmTaskAttachmentService;
import com.elvivan.bpmn.common.utils.DateLocalUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务附件Service业务层处理
 *
 */
@Service
public class BpmTaskAttachmentServiceImpl implements IBpmTaskAttachmentService
{
    @Autowired
    private BpmTaskAttachmentDao bpmTaskAttachmentDao;

    @Autowired
    private BpmTaskAttachmentDetailedDao bpmTaskAttachmentDetailedDao;

    /**
     * Runs in one transaction rolled back on any exception, so a failed detail batch insert also
     * undoes the attachment write. When insertFlag is true a new row is inserted; when false the
     * existing row is updated.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int insertBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment,boolean insertFlag) {
        bpmTaskAttachment.setCreateTime(DateLocalUtils.getNowDate());
        int rows =0;
        if(insertFlag){
            rows = bpmTaskAttachmentDao.insertBpmTaskAttachment(bpmTaskAttachment);
        }else{
            rows = updateBpmTaskAttachment(bpmTaskAttachment);
        }
        List<BpmTaskAttachmentDetailed> bpmTaskAttachmentDetailedList = bpmTaskAttachment.getBpmTaskAttachmentDetailedList();
        // The detail list must be non-null, since isEmpty is called on it directly. Details are
        // inserted as given, with no fields set here, and the returned row count covers only the
        // attachment.
        if(!bpmTaskAttachmentDetailedList.isEmpty()){
            bpmTaskAttachmentDetailedDao.insertBatch(bpmTaskAttachmentDetailedList);
        }
        return rows;
    }

    @Override
    public int updateBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment) {
        bpmTaskAttachment.setUpdateTime(DateLocalUtils.getNowDate());
        return bpmTaskAttachmentDao.updateBpmTaskAttachment(bpmTaskAttachment);
    }

    @Override
    public List<BpmTaskAttachment> selectBpmTaskAttachmentByProcessInstanceIdList(Collection<String> procInstIdCollection) {
        // A null or empty input returns an immutable empty list without any query.
        if(CollectionUtil.isEmpty(procInstIdCollection)){
            return Collections.EMPTY_LIST;
        }
        List<BpmTaskAttachment> bpmTaskAttachments = bpmTaskAttachmentDao.selectBpmTaskAttachmentByProcessInstanceIdList(procInstIdCollection);
        List<String> attachmentIdList = bpmTaskAttachments.stream().map(BpmTaskAttachment::getId).collect(Collectors.toList());
        if(!attachmentIdList.isEmpty()){
            List<BpmTaskAttachmentDetailed> taskAttachmentDetaileds = bpmTaskAttachmentDetailedDao.selectBpmTaskAttachmentDetailedByParentIds(attachmentIdList);
            // groupingBy rejects null keys, so each detail needs a parent id. Example: for
            // attachments A and B, with details d1 and d2 under A, A gets [d1, d2] and B keeps its
            // existing list.
            Map<String, List<BpmTaskAttachmentDetailed>> detailedByParentId = taskAttachmentDetaileds.stream().collect(Collectors.groupingBy(BpmTaskAttachmentDetailed::getParentId));
            bpmTaskAttachments.forEach(attachment->{
                List<BpmTaskAttachmentDetailed> bpmTaskAttachmentDetaileds = detailedByParentId.get(attachment.getId());
                if(bpmTaskAttachmentDetaileds!=null){
                    attachment.setBpmTaskAttachmentDetailedList(bpmTaskAttachmentDetaileds);
                }
            });
        }
        return bpmTaskAttachments;
    }

}

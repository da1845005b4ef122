/*
 * Service for attachment detail rows that passes each call straight to
 * BpmTaskAttachmentDetailedDao and returns its result unchanged. Insert is the only method that
 * alters its argument: it stamps the creation time before the row is written, while update sets no
 * timestamp at all.
 */
package com.elvivan.bpmn.attachment.detailed.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.attachment.detailed.dao.BpmTaskAttachmentDetailedDao;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.attachment.detailed.service.IBpmTaskAttachmentDetailedService;
import com.elvivan.bpmn.common.utils.DateLocalUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务附件详情Service业务层处理
 *
 */
@Service
public class BpmTaskAttachmentDetailedServiceImpl implements IBpmTaskAttachmentDetailedService
{
    /**
     * Mapper injected by Spring; every method in this class delegates to it.
     */
    @Autowired
    private BpmTaskAttachmentDetailedDao bpmTaskAttachmentDetailedDao;

    /**
     * 查询任务附件详情
     *
     * @param id 任务附件详情主键
     * @return 任务附件详情
     */
    @Override
    public BpmTaskAttachmentDetailed selectBpmTaskAttachmentDetailedById(String id)
    {
        return bpmTaskAttachmentDetailedDao.selectBpmTaskAttachmentDetailedById(id);
    }

    /**
     * 查询任务附件详情列表
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 任务附件详情
     */
    @Override
    public IPage<BpmTaskAttachmentDetailed> selectBpmTaskAttachmentDetailedList(IPage<BpmTaskAttachmentDetailed> page,BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed)
    {
        // The page object and the filter entity go to the mapper together; with MyBatis-Plus
        // pagination, the returned IPage carries the rows and the total for that page.
        return bpmTaskAttachmentDetailedDao.selectBpmTaskAttachmentDetailedList(page,bpmTaskAttachmentDetailed);
    }

    /**
     * 新增任务附件详情
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 结果
     */
    @Override
    public int insertBpmTaskAttachmentDetailed(BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed)
    {
        // Creation time comes from DateLocalUtils here and overwrites any value the caller put on
        // the entity. It is set before the insert so that it is part of the written row.
        bpmTaskAttachmentDetailed.setCreateTime(DateLocalUtils.getNowDate());
        return bpmTaskAttachmentDetailedDao.insertBpmTaskAttachmentDetailed(bpmTaskAttachmentDetailed);
    }

    /**
     * 修改任务附件详情
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 结果
     */
    @Override
    public int updateBpmTaskAttachmentDetailed(BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed)
    {
        return bpmTaskAttachmentDetailedDao.updateBpmTaskAttachmentDetailed(bpmTaskAttachmentDetailed);
    }

    /**
     * 批量删除任务附件详情
     *
     * @param ids 需要删除的任务附件详情主键
     * @return 结果
     */
    @Override
    public int deleteBpmTaskAttachmentDetailedByIds(String[] ids)
    {
        // Returns whatever count the mapper reports for the batch delete.
        return bpmTaskAttachmentDetailedDao.deleteBpmTaskAttachmentDetailedByIds(ids);
    }

    /**
     * 删除任务附件详情信息
     *
     * @param id 任务附件详情主键
     * @return 结果
     */
    @Override
    public int deleteBpmTaskAttachmentDetailedById(String id)
    {
        return bpmTaskAttachmentDetailedDao.deleteBpmTaskAttachmentDetailedById(id);
    }
}

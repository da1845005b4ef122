package com.elvivan.bpmn.attachment.detailed.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;

/**
 * 任务附件详情Service接口
 *
 */
public interface IBpmTaskAttachmentDetailedService
{
    /**
     * 查询任务附件详情
     *
     * @param id 任务附件详情主键
     * @return 任务附件详情
     */
    public BpmTaskAttachmentDetailed selectBpmTaskAttachmentDetailedById(String id);

    /**
     * 查询任务附件详情列表
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 任务附件详情集合
     */
    public IPage<BpmTaskAttachmentDetailed> selectBpmTaskAttachmentDetailedList(IPage<BpmTaskAttachmentDetailed> page,BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed);

    /**
     * 新增任务附件详情
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 结果
     */
    public int insertBpmTaskAttachmentDetailed(BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed);

    /**
     * 修改任务附件详情
     *
     * @param bpmTaskAttachmentDetailed 任务附件详情
     * @return 结果
     */
    public int updateBpmTaskAttachmentDetailed(BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed);

    /**
     * 批量删除任务附件详情
     *
     * @param ids 需要删除的任务附件详情主键集合
     * @return 结果
     */
    public int deleteBpmTaskAttachmentDetailedByIds(String[] ids);

    /**
     * 删除任务附件详情信息
     *
     * @param id 任务附件详情主键
     * @return 结果
     */
    public int deleteBpmTaskAttachmentDetailedById(String id);
}

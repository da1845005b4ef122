package com.elvivan.bpmn.attachment.detailed.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 任务附件详情Mapper接口
 *
 */
public interface BpmTaskAttachmentDetailedDao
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
    public IPage<BpmTaskAttachmentDetailed> selectBpmTaskAttachmentDetailedList(@Param("page") IPage<BpmTaskAttachmentDetailed> page,@Param("bpmTaskAttachmentDetailed") BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed);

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
     * 删除任务附件详情
     *
     * @param id 任务附件详情主键
     * @return 结果
     */
    public int deleteBpmTaskAttachmentDetailedById(String id);

    /**
     * 批量删除任务附件详情
     *
     * @param ids 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteBpmTaskAttachmentDetailedByIds(String[] ids);

    /**
     * The service calls this only with a non-empty list. The list is bound to the SQL under the
     * name "list".
     */
    void insertBatch(@Param("list") List<BpmTaskAttachmentDetailed> bpmTaskAttachmentDetailedList);

    List<BpmTaskAttachmentDetailed> selectBpmTaskAttachmentDetailedByParentId(@Param("parentId")String parentId);

    /**
     * Loads details for many attachments in one query. The service groups the result by parentId
     * and never passes an empty collection.
     */
    List<BpmTaskAttachmentDetailed> selectBpmTaskAttachmentDetailedByParentIds(@Param("list") Collection<String> idCollection);
}

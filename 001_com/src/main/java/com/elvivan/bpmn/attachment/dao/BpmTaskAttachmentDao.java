/*
 * MyBatis mapper for task attachment rows: single-row create, read, update and delete by primary
 * key, a paged filtered list, and lookups by model key with definition id, by task id, and by one
 * or many process instance ids. Each @Param name is the key the mapper SQL uses to reach that
 * argument.
 */
package com.elvivan.bpmn.attachment.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.attachment.domain.BpmTaskAttachment;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 任务附件Mapper接口
 *
 */
public interface BpmTaskAttachmentDao
{
    /**
     * 查询任务附件
     *
     * @param id 任务附件主键
     * @return 任务附件
     */
    public BpmTaskAttachment selectBpmTaskAttachmentById(String id);

    /**
     * 查询任务附件列表
     *
     * @param bpmTaskAttachment 任务附件
     * @return 任务附件集合
     */
    public IPage<BpmTaskAttachment> selectBpmTaskAttachmentList(@Param("page") IPage<BpmTaskAttachment> page, @Param("bpmTaskAttachment")BpmTaskAttachment bpmTaskAttachment);

    /**
     * 新增任务附件
     *
     * @param bpmTaskAttachment 任务附件
     * @return 结果
     */
    public int insertBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment);

    /**
     * 修改任务附件
     *
     * @param bpmTaskAttachment 任务附件
     * @return 结果
     */
    public int updateBpmTaskAttachment(BpmTaskAttachment bpmTaskAttachment);

    /**
     * 删除任务附件
     *
     * @param id 任务附件主键
     * @return 结果
     */
    public int deleteBpmTaskAttachmentById(String id);

    /**
     * 批量删除任务附件
     *
     * @param ids 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteBpmTaskAttachmentByIds(String[] ids);


    /**
     * Returns a single attachment, so the query for a given model key, definition id, user and
     * status is expected to match at most one row; MyBatis raises an error if more than one row
     * comes back.
     */
    BpmTaskAttachment selectBpmTaskAttachmentByModelKeyAndDefId(@Param("modelKey")String modelKey, @Param("defId")String defId, @Param("userId")String userId,@Param("status")String status);

    void updateBpmTaskAttachmentStatus(@Param("attachmentId")String attachmentId, @Param("status")String status, @Param("pid")String pid);

    List<BpmTaskAttachment> selectBpmTaskAttachmentByProcessInstanceId(@Param("processInstanceId")String processInstanceId);

    BpmTaskAttachment selectBpmTaskAttachmentByTaskId(@Param("taskId")String taskId);

    /**
     * Takes a collection bound under the name procInstIdCollection; the service layer skips this
     * call when the collection is null or empty.
     */
    List<BpmTaskAttachment> selectBpmTaskAttachmentByProcessInstanceIdList(@Param("procInstIdCollection")Collection<String> procInstIdCollection);
}

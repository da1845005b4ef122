/*
 * MyBatis mapper for paged batch queries and for loading byte-array entities by a list of ids.
 */
package com.elvivan.bpmn.batch.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.batch.entity.Batch;
import com.elvivan.bpmn.batch.entity.BatchByteArrayEntityImpl;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BatchMasterDao {
    /**
     * Filters come in a free-form map bound as params, which the SQL reads by key.
     */
    IPage<Batch> queryListPage(@Param("page") IPage<Batch> page, @Param("params") Map<String,Object> params);

    List<BatchByteArrayEntityImpl> queryBatchByteArray(@Param("list") List<String> byteArrayIds);
}

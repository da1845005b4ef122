/*
 * MyBatis mapper returning batch parts one page at a time, filtered by a key-value map bound as
 * params.
 */
package com.elvivan.bpmn.batch.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.batch.entity.BatchPart;

import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BatchPartDao {
    IPage<BatchPart> queryListPage(@Param("page") IPage<BatchPart> page, @Param("params") Map<String, Object> params);
}

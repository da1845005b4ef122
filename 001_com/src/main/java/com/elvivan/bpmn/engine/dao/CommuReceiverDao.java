/*
 * MyBatis-Plus mapper for CommuReceiverEntity rows that adds one paged query returning
 * CommuReceiver views.
 */
package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.engine.entity.CommuReceiver;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;

import org.apache.ibatis.annotations.Param;

public interface CommuReceiverDao extends BaseMapper<CommuReceiverEntity>
{

    /**
     * The "ew" name lets MyBatis-Plus inject the wrapper's conditions into the mapped SQL; the
     * given page carries paging in and results out.
     */
    Page<CommuReceiver> getCommupage(@Param("page") Page<CommuReceiver> page, @Param("ew") QueryWrapper<CommuReceiver> queryWrapper);
}

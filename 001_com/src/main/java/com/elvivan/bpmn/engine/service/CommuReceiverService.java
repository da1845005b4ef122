/*
 * MyBatis-Plus service over CommuReceiverEntity that adds one paged query whose page and wrapper
 * are typed on CommuReceiver, a separate type from the stored entity.
 */
package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.entity.CommuReceiver;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;

public interface CommuReceiverService extends IService<CommuReceiverEntity> {

    /**
     * 沟通记录展示列表信息
     *
     * @param page
     * @param queryWrapper
     * @return
     */
    Page<CommuReceiver> getCommupage(Page<CommuReceiver> page, QueryWrapper<CommuReceiver> queryWrapper);
}

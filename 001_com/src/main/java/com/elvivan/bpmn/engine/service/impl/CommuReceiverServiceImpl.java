/*
 * Serves paged queries over communication receivers and inherits the standard MyBatis-Plus CRUD on
 * CommuReceiverDao from ServiceImpl.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.engine.dao.CommuReceiverDao;
import com.elvivan.bpmn.engine.entity.CommuReceiver;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;
import com.elvivan.bpmn.engine.service.CommuReceiverService;

import org.springframework.stereotype.Service;

@Service("commuReceiverService")
public class CommuReceiverServiceImpl extends ServiceImpl<CommuReceiverDao, CommuReceiverEntity> implements CommuReceiverService {

    /**
     * Passes the page and the filter wrapper straight to the mapper's getCommupage and returns its
     * result unchanged.
     */
    @Override
    public Page<CommuReceiver> getCommupage(Page<CommuReceiver> page, QueryWrapper<CommuReceiver> wrapper) {
        return baseMapper.getCommupage(page, wrapper);
    }
}

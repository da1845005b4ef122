/*
 * MyBatis-Plus service over the transfer-log mapper; inherited CRUD covers the entity, and paging
 * transfers sent to a user is delegated to a custom mapper query that fills the given page with
 * rows matching the wrapper.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;

import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLog;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogDao;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.springframework.stereotype.Service;

/**
 * 任务转办记录
 */
@Service
public class TransferTaskLogServiceImpl extends ServiceImpl<TransferTaskLogDao, TransferTaskLogEntity> implements TransferTaskLogService {

    @Override
    public Page<TransferTaskLog> toMeListPage(Page<TransferTaskLog> page, QueryWrapper<TransferTaskLog> queryWrapper) {
        // The page object and the conditions are passed to the mapper unchanged, and the mapper's
        // result is returned as-is.
        return baseMapper.toMeListPage(page, queryWrapper);
    }
}

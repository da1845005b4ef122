/*
 * MyBatis-Plus service over TransferTaskLogEntity with one paged query whose Page and QueryWrapper
 * are typed on TransferTaskLog, a separate type from the stored entity.
 */
package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLog;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;

public interface TransferTaskLogService extends IService<TransferTaskLogEntity> {

    /**
     * 获取转办信息
     */
    Page<TransferTaskLog> toMeListPage(Page<TransferTaskLog> page,QueryWrapper<TransferTaskLog> queryWrapper);
}

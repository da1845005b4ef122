/*
 * MyBatis-Plus mapper with generic CRUD on TransferTaskLogEntity, plus one paged query returning
 * TransferTaskLog rows.
 */
package org.flowable.common.engine.impl.innermapper.transfertask;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Param;

public interface TransferTaskLogDao extends BaseMapper<TransferTaskLogEntity> {

    /**
     * The name ew lets the SQL use the wrapper's conditions; the Page argument drives pagination
     * and receives the records and total.
     */
    Page<TransferTaskLog> toMeListPage(@Param("page") Page<TransferTaskLog> page,
                                       @Param("ew") QueryWrapper<TransferTaskLog> queryWrapper);
}

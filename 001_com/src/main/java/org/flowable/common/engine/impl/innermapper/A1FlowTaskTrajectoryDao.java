package org.flowable.common.engine.impl.innermapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Param;

/**
 * 任务轨迹表Dao
 **/
public interface A1FlowTaskTrajectoryDao extends BaseMapper<A1FlowTaskTrajectoryEntry> {

    /**
     * 流程审批历史分页
     *
     * @param tPage
     * @param warpper
     * @return
     */
    IPage<AuditHistory> auditHisListPage(@Param("page") Page<AuditHistory> tPage, @Param("ew") QueryWrapper<AuditHistory> warpper);


}

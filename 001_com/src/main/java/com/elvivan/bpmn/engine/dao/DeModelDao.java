package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elvivan.bpmn.engine.entity.DeModelEntity;

/**
 * 数据库访问层
 */
public interface DeModelDao extends BaseMapper<DeModelEntity> {

}

/*
 * MyBatis-Plus mapper that inherits generic CRUD for A1FlowInstanceEntity and adds no queries.
 */
package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;

public interface A1FlowInstanceMapper extends BaseMapper<A1FlowInstanceEntity>
{

}

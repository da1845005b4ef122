/*
 * MyBatis-Plus mapper that inherits generic CRUD for A1FlowSqlLog records and nothing more.
 */
package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elvivan.bpmn.engine.entity.A1FlowSqlLog;

public interface A1FlowSqlLogMapper extends BaseMapper<A1FlowSqlLog>
{

}

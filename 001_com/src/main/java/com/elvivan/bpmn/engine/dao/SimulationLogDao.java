/*
 * MyBatis-Plus mapper that offers only the inherited CRUD for SimulationLog entries.
 */
package com.elvivan.bpmn.engine.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elvivan.bpmn.engine.entity.SimulationLog;

public interface SimulationLogDao extends BaseMapper<SimulationLog> {


}

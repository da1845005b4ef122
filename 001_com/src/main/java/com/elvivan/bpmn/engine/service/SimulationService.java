/*
 * Service over SimulationLog: simulation runs a model id with variables for a user and returns a
 * log, and getByBusinessKey finds one by business key.
 */
package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.entity.SimulationLog;

import java.util.Map;

public interface SimulationService extends IService<SimulationLog> {

    SimulationLog getByBusinessKey(String businessKey);

    SimulationLog simulation(String modelId, Map<String, Object> variables, String userId, String username);


}

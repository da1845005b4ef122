package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.entity.A1FlowSqlLog;

/**
 * 流程SQL日志
 *
 */
public interface A1FlowSqlLogService extends IService<A1FlowSqlLog> {

}

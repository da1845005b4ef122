/*
 * MyBatis-Plus service for SQL log rows. All of its create, read, update and delete methods come
 * from the inherited ServiceImpl, bound to the log mapper.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.engine.dao.A1FlowSqlLogMapper;
import com.elvivan.bpmn.engine.entity.A1FlowSqlLog;
import com.elvivan.bpmn.engine.service.A1FlowSqlLogService;

import org.springframework.stereotype.Service;

@Service
public class A1FlowSqlLogServiceImpl extends ServiceImpl<A1FlowSqlLogMapper, A1FlowSqlLog> implements A1FlowSqlLogService {

}

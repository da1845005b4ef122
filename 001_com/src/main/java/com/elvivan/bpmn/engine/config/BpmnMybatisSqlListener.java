/*
 * Listens to engine SQL executions and saves the slow ones into the SQL log through
 * A1FlowSqlLogService. Recording is gated by two SrmBpmnProperties settings: an on/off switch and
 * a cost-time threshold.
 */
package com.elvivan.bpmn.engine.config;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.engine.entity.A1FlowSqlLog;
import com.elvivan.bpmn.engine.service.A1FlowSqlLogService;

import org.flowable.sql.SqlContext;
import org.flowable.sql.SqlListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/*
 * @Description 流程引擎mybatis SQL语句执行监听类,定量日志可以配置
 **/
@Component
public class BpmnMybatisSqlListener implements SqlListener {

    @Autowired
    private A1FlowSqlLogService sqlLogService;

    @Autowired
    private SrmBpmnProperties srmBpmnProperties;

    @Async
    @Override
    public void notify(SqlContext sqlContext) {
        //获取是否开启sql记录
        if (!srmBpmnProperties.getEnableSqlLogRecord()) {
            return;
        }
        //sql执行时间低于配置阈值时不记录
        if (sqlContext.getCostTime() < srmBpmnProperties.getCostTime()) {
            return;
        }
        A1FlowSqlLog sqlLog = new A1FlowSqlLog();
        // Each entry gets a fresh IdWorker string id and the current date.
        sqlLog.setId(IdWorker.getIdStr())
                .setCostTime(sqlContext.getCostTime())
                .setCreateTime(DateUtils.getCurrentDate())
                .setSqlContent(sqlContext.getSql())
                .setMappedStatementId(sqlContext.getMyBatisId())
                .setResourcePath(sqlContext.getResource())
                .setSqlCommandType(sqlContext.getSqlCommandType());
        sqlLogService.save(sqlLog);
    }

}

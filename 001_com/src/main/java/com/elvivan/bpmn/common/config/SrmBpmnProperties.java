package com.elvivan.bpmn.common.config;

import org.flowable.common.engine.impl.history.HistoryLevel;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * BPM引擎配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "srm.bpmn")
public class SrmBpmnProperties {

    /**
     * 引擎表结构更新策略
     */
    private String databaseSchemaUpdate = "true";

    /**
     * 历史级别
     */
    private HistoryLevel historyLevel = HistoryLevel.AUDIT;

    /**
     * 是否只允许任务处理人办理任务
     */
    private Boolean concurrentTask = false;

    /**
     * 是否记录慢sql
     */
    private Boolean enableSqlLogRecord = false;

    /**
     * 慢sql阈值（毫秒）
     */
    private Integer costTime = 1000;
}

package org.flowable.sql;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 一条已执行的引擎SQL语句
 */
@Data
@AllArgsConstructor
public class SqlContext {

    /** 执行耗时（毫秒） */
    private Integer costTime;

    /** sql（带 ? 占位符） */
    private String sql;

    /** mybatis 语句id */
    private String myBatisId;

    /** 语句所在的mapper资源 */
    private String resource;

    /** SELECT / INSERT / UPDATE / DELETE */
    private String sqlCommandType;
}

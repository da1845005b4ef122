/*
 * Callback that receives one SqlContext for each intercepted engine statement.
 */
package org.flowable.sql;

/**
 * 引擎SQL执行监听：每条执行完的引擎SQL语句通知一次（由 SqlListenerInterceptor 调用）
 */
public interface SqlListener {

    void notify(SqlContext sqlContext);
}

/*
 * Wraps the MyBatis executor's query and update calls to time each engine statement. It then
 * builds a SqlContext from the mapped statement and its bound SQL and passes it, on the calling
 * thread, to each SqlListener bean from the Spring context.
 */
package org.flowable.sql;

import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.Collection;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.core.task.TaskRejectedException;

/**
 * 引擎mybatis插件：统计每条引擎SQL的执行时间，交给全部 SqlListener bean
 * 注册：processEngineConfiguration.setCustomMybatisInterceptors(...)
 */
@Intercepts({
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class}),
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class})
})
public class SqlListenerInterceptor implements Interceptor {

    private volatile Collection<SqlListener> listeners;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        long start = System.currentTimeMillis();
        // If the statement throws, the exception propagates and no listener is notified.
        Object result = invocation.proceed();
        // currentTimeMillis gives whole milliseconds, so very fast statements report 0.
        int costTime = (int) (System.currentTimeMillis() - start);
        Object[] args = invocation.getArgs();
        MappedStatement statement = (MappedStatement) args[0];
        // The six-argument query already carries its BoundSql; the four-argument query and the
        // update build it from the parameter object.
        BoundSql boundSql = args.length == 6 ? (BoundSql) args[5] : statement.getBoundSql(args[1]);
        SqlContext sqlContext = new SqlContext(costTime, boundSql.getSql(), statement.getId(), statement.getResource(), statement.getSqlCommandType().name());
        for (SqlListener listener : getListeners()) {
            try {
                // Only TaskRejectedException is caught; any other listener exception reaches the
                // caller after the statement has already run.
                listener.notify(sqlContext);
            } catch (TaskRejectedException e) {
                // 关闭服务时异步线程池已停止（引擎关闭时仍在执行SQL），不再记录
            }
        }
        return result;
    }

    /**
     * 首次执行SQL时再取监听bean（引擎先于它们创建）
     */
    private Collection<SqlListener> getListeners() {
        // The volatile field is filled on first use. Threads racing here may each look the beans
        // up, and the last write is kept.
        if (listeners == null) {
            listeners = SpringUtils.getBeansOfType(SqlListener.class).values();
        }
        return listeners;
    }
}

/*
 * Abstract unit of work whose doExecute result CommonExecutor collects.
 */
package com.elvivan.bpmn.common.executor;

/**
 * 异步任务
 */
public abstract class AsyncTask<T> {

    public abstract T doExecute();
}

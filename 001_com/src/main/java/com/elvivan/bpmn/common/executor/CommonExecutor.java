/*
 * Holds one shared pool and runs a list of AsyncTask instances on a given pool. It waits for all
 * of them, then returns their non-null results in input order.
 */
package com.elvivan.bpmn.common.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共线程池
 */
public class CommonExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonExecutor.class);

    /**
     * Threads above the 4 core threads start only after the 1000-slot queue fills, up to 16, and
     * idle extra threads end after 60 seconds. When the queue is full and all 16 threads are busy,
     * the submitting thread runs the task itself.
     */
    private static final ThreadPoolExecutor COMMON_EXECUTOR = new ThreadPoolExecutor(4, 16, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(1000), new ThreadPoolExecutor.CallerRunsPolicy());

    public static ThreadPoolExecutor getCommonExecutor() {
        return COMMON_EXECUTOR;
    }

    /**
     * 并行执行并等待全部完成，返回非空结果
     */
    public static <T> List<T> batchExecuteAsync(List<AsyncTask<T>> tasks, ThreadPoolExecutor executor, String name) {
        List<CompletableFuture<T>> futures = new ArrayList<>();
        for (AsyncTask<T> task : tasks) {
            futures.add(CompletableFuture.supplyAsync(task::doExecute, executor));
        }
        LOGGER.debug("{}: {} tasks", name, tasks.size());
        // join blocks on each future in order and rethrows a task failure as CompletionException,
        // so the first failed task in list order aborts the whole call.
        return futures.stream().map(CompletableFuture::join).filter(Objects::nonNull).collect(java.util.stream.Collectors.toList());
    }
}

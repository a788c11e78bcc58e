/*
 * Shares one process-wide cached thread pool, which creates threads on demand and reuses idle
 * ones.
 */
package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}

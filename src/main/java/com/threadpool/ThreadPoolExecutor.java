/*
 * Lazily creates one fixed-size executor and shares it across the app. Tasks passed to execute run
 * on its threads in submission order as threads free up. Nothing in this class shuts the pool
 * down.
 */
package com.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one shared pool for work off the UI thread. The first caller fixes its size
 * (getThreadPool() asks for the default size); later callers get the same pool.
 */
public class ThreadPoolExecutor {
    private static final int DEFAULT_SIZE = 5;
    private static ThreadPoolExecutor threadPool;

    private final ExecutorService executor;

    private ThreadPoolExecutor(int size) {
        // A fixed pool queues extra tasks without limit while all of its threads are busy.
        executor = Executors.newFixedThreadPool(size);
    }

    public static ThreadPoolExecutor getThreadPool() {
        return getThreadPool(DEFAULT_SIZE);
    }

    /**
     * The size argument matters only on the first call. For example, getThreadPool(2) after
     * getThreadPool() still returns the pool of 5.
     */
    public static synchronized ThreadPoolExecutor getThreadPool(int size) {
        if (threadPool == null) {
            threadPool = new ThreadPoolExecutor(size);
        }
        return threadPool;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

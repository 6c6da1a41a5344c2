/*
 * Runs background tasks on one shared cached thread pool, which adds a thread whenever none is
 * idle, with no upper limit, and is never shut down.
 */
package com.briledex.v1.global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

}

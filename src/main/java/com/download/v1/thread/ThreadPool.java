package com.download.v1.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Threads of the download module: transfers and parallel background tasks share executor, the
 * others run one at a time on serialExecutor.
 */
public class ThreadPool {
    private static final ThreadFactory factory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final ExecutorService executor = Executors.newCachedThreadPool(factory);

    public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(factory);
}

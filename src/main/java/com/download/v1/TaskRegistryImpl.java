/*
 * Keeps one download queue per bean type and drives every registered queue together: init resumes
 * them and destroy exits them, both in registration order because the map is linked. The methods
 * are synchronized on the registry, so registration and those loops do not interleave.
 */
package com.download.v1;

import android.content.Context;

import com.download.v1.engine.DownloadTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The queues of the download service, one per record type.
 */
public class TaskRegistryImpl implements TaskRegistry {
    private final Map<Class<?>, DownloadQueue<?>> queues = new LinkedHashMap<>();

    public TaskRegistryImpl(Context context) {
    }

    /**
     * Loads every queue the first time; later calls only resume them.
     */
    @Override
    public synchronized void init() {
        for (DownloadQueue<?> queue : queues.values()) {
            queue.resume();
        }
    }

    @Override
    public synchronized void destroy() {
        for (DownloadQueue<?> queue : queues.values()) {
            queue.exit();
        }
    }

    @Override
    public synchronized <B extends DownloadTask> boolean registerQueue(Class<B> type, DownloadQueue<B> queue) {
        // A second queue for a type that is already registered is refused, and the first one is
        // kept.
        if (queues.containsKey(type)) {
            return false;
        }
        queues.put(type, queue);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <B extends DownloadTask> DownloadQueue<B> getQueue(Class<B> type) {
        return (DownloadQueue<B>) queues.get(type);
    }
}

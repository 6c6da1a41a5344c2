/*
 * Contract for a queue of download tasks of one type B. It covers adding tasks, and starting,
 * pausing and removing them by id. It offers bulk control through startAll, pauseAll, resumeAll
 * and clearAll, settings for concurrency, limit, auto-run and enabled state, and status queries.
 * DownloadListener2<B> instances registered through addListener are the channel for its events.
 */
package com.download.v1;

import com.download.v1.engine.DownloadTask;

import java.util.List;

public interface DownloadQueue<B extends DownloadTask> {
    void clearAll();

    void addListener(DownloadListener2<B> downloadListener);

    void setPaused(boolean paused);

    boolean hasTaskInStatus(int status);

    boolean hasTask(String taskId);

    boolean setTaskFlag(String taskId, boolean isDeleted);

    /**
     * deleteFile selects whether removal also deletes the downloaded files; the boolean result
     * reports the outcome.
     */
    boolean removeTasks(List<String> taskIds, boolean deleteFile);

    List<B> getAllTasks();

    void setConcurrency(int count);

    void removeListener(DownloadListener2<B> downloadListener);

    void setEnabled(boolean enabled);

    boolean addTasks(List<B> tasks);

    void setLimit(int limit);

    boolean isPaused();

    boolean isRunning();

    void resumeAll();

    boolean hasRunningTask();

    int getRunningCount();

    boolean isEmpty();

    void resume();

    void exit();

    void startAll();

    boolean startTask(String taskId);

    boolean pauseTask(String taskId, boolean byUser);

    void pauseAll();

    void pauseAbnormal(int reason);

    boolean isQueueAvailable();

    void setAutoRun(boolean autoRun);
}

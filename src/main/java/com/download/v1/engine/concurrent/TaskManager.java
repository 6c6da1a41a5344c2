/*
 * Declares the scheduler a queue uses for its task beans. Callers add tasks, then start, pause or
 * remove them by id, and tune scheduling through a sorter, a task creator, auto-next and the
 * running limit. Listeners added with addListener receive its events, while the running-task list
 * and count report its current state.
 */
package com.download.v1.engine.concurrent;

import com.download.v1.TaskStore;
import com.download.v1.engine.DownloadTask;
import com.download.v1.engine.TaskSorter;

import java.util.List;

/**
 * Schedules task beans: a waiting queue and a running queue of at most setMaxRunning tasks,
 * picked by status level.
 */
public interface TaskManager<B extends DownloadTask> extends DownloadListener2<B> {

    List<com.download.v1.bean.DownloadTask<B>> getRunningTasks();

    void addListener(TaskListener<B> listener);

    void setSorter(TaskSorter<com.download.v1.bean.DownloadTask<B>> sorter);

    void setTaskCreator(TaskStore<B> taskCreator);

    void addTasks(List<com.download.v1.bean.DownloadTask<B>> tasks);

    void setAutoNext(boolean autoNext);

    boolean pauseAll(int err);

    boolean pauseTask(String id, boolean synchold);

    void setMaxRunning(int number);

    boolean startTask(String id);

    void removeTasksById(List<String> ids);

    boolean resume2();

    boolean pauseAllRunning();

    void stopAll();

    boolean isWorking();

    int getRunningCount();

    boolean canStartMore();
}

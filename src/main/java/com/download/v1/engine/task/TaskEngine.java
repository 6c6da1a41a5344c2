package com.download.v1.engine.task;

import com.download.v1.engine.DownloadTask;

/**
 * Runs the transfer of one item. start gives 1 once started; pause and pauseAbnormally give 8
 * when a running transfer was stopped and 10 when none was running.
 */
public interface TaskEngine<B extends DownloadTask> {

    void setListener(DownloadListener2<B> listener);

    int start(int[] args);

    int pause(boolean byUser, int[] args);

    int pauseAbnormally(int reason);

    void abort();

    B getItem();
}

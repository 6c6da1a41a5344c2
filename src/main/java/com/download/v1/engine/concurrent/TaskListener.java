package com.download.v1.engine.concurrent;

import com.download.v1.engine.DownloadTask;

/**
 * Events of a TaskManager. onIdle: nothing runs any more while tasks still wait; onAllComplete:
 * nothing runs and nothing waits.
 */
public interface TaskListener<B extends DownloadTask> {

    void onStart(B task);

    void onPause(B task);

    void onProgress(B task, long fileLength);

    void onStorageFull(B task);

    void onError(B task, String errorCode);

    void onComplete(B task);

    void onIdle();

    void onAllComplete();
}

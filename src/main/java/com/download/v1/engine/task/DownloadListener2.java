package com.download.v1.engine.task;

import com.download.v1.engine.DownloadTask;

/**
 * Events of one TaskEngine. continueNext on onError asks the manager to keep the task queued.
 */
public interface DownloadListener2<B extends DownloadTask> {

    void onStart(B task);

    void onPause(B task);

    void onProgress(B task, long fileLength);

    void onCancel(B task);

    void onError(B task, String errorCode, boolean continueNext);

    void onComplete(B task);
}

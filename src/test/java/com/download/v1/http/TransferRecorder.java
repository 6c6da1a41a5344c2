/*
 * Starts one transfer engine with itself as listener and blocks the test thread on a one-count
 * latch until onError or onComplete fires. run then returns the reported error code or "done". The
 * fields are volatile because the callbacks may arrive on the engine's threads.
 */
package com.download.v1.http;

import com.download.v1.bean.DownloadObject;
import com.download.v1.engine.task.DownloadListener2;
import com.download.v1.engine.task.TaskEngine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one transfer engine and waits for its end: the error code it reported, or "done".
 */
class TransferRecorder implements DownloadListener2<DownloadObject> {
    private final CountDownLatch end = new CountDownLatch(1);
    volatile String result;
    volatile boolean continueNext;
    volatile int progressEvents;

    /**
     * Fails at once unless start, given an empty int array, returns 1, and fails again if no end
     * is reported within 30 s.
     */
    String run(TaskEngine<DownloadObject> engine) throws InterruptedException {
        engine.setListener(this);
        if (engine.start(new int[0]) != 1) {
            throw new AssertionError("not started");
        }
        if (!end.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("no end");
        }
        return result;
    }

    @Override
    public void onStart(DownloadObject task) {
    }

    @Override
    public void onPause(DownloadObject task) {
    }

    @Override
    public void onProgress(DownloadObject task, long fileLength) {
        // Counts onProgress calls.
        progressEvents++;
    }

    @Override
    public void onCancel(DownloadObject task) {
    }

    @Override
    public void onError(DownloadObject task, String errorCode, boolean continueNext) {
        // result and continueNext are set before the count drops, so run returns them once await
        // ends.
        result = errorCode;
        this.continueNext = continueNext;
        end.countDown();
    }

    @Override
    public void onComplete(DownloadObject task) {
        // result is set before the count drops, so run returns "done".
        result = "done";
        end.countDown();
    }
}

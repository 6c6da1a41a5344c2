package com.download.v1.engine.task.priority;

/**
 * A transfer run on a pool thread: prepare once, then runDownload until it returns true (no more
 * retries wanted) or maxRetryCount attempts have failed, waiting getRetryDelay between attempts;
 * onDownloadDone reports the end, onPrepared a failed prepare, onFinished a cancelled run.
 */
public abstract class PriorityTask implements Runnable {
    protected int maxRetryCount = 4;
    private final long priority;
    private volatile boolean cancelled;
    private volatile int retryCount;

    public PriorityTask(long priority) {
        this.priority = priority;
    }

    public abstract boolean prepare(Object object);

    public abstract boolean runDownload(Object object);

    public abstract void onDownloadDone(Object object);

    public abstract void onPrepared(Object object);

    public abstract void onFinished(Object object);

    public abstract Object getResult();

    public abstract long getRetryDelay(long remains);

    @Override
    public void run() {
        Object object = getResult();
        if (isActive() && !prepare(object)) {
            if (isActive()) {
                onPrepared(object);
            } else {
                onFinished(object);
            }
            return;
        }
        while (isActive() && !runDownload(object)) {
            retryCount++;
            if (retryCount >= maxRetryCount) {
                break;
            }
            try {
                Thread.sleep(getRetryDelay(maxRetryCount - retryCount));
            } catch (InterruptedException e) {
                break;
            }
        }
        if (isActive()) {
            onDownloadDone(object);
        } else {
            onFinished(object);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isActive() {
        return !cancelled;
    }

    public int getRetryCount() {
        return retryCount;
    }
}

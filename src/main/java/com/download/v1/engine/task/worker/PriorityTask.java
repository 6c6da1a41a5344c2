package com.download.v1.engine.task.worker;

/**
 * A transfer run on a pool thread: onPrepare once, then onExecute until it returns true (no more
 * retries wanted) or maxRetryCount attempts have failed, waiting getTimeout between attempts;
 * onPostExecute reports the end, onNotifyResult a failed onPrepare and onCancelled a cancelled run.
 */
public abstract class PriorityTask implements Runnable {
    protected int maxRetryCount = 4;
    private final long priority;
    private volatile boolean cancelled;
    private volatile int retryCount;

    public PriorityTask(long priority) {
        this.priority = priority;
    }

    public abstract boolean onPrepare(Object input);

    public abstract boolean onExecute(Object input);

    public abstract void onPostExecute(Object input);

    public abstract void onNotifyResult(Object input);

    public abstract void onCancelled(Object input);

    public abstract Object getDownloadObject();

    /** The time, in ms, to wait before the next attempt; remains is the attempts left. */
    public abstract long getTimeout(long remains);

    @Override
    public void run() {
        Object input = getDownloadObject();
        if (isRunning() && !onPrepare(input)) {
            if (isRunning()) {
                onNotifyResult(input);
            } else {
                onCancelled(input);
            }
            return;
        }
        while (isRunning() && !onExecute(input)) {
            retryCount++;
            if (retryCount >= maxRetryCount) {
                break;
            }
            try {
                Thread.sleep(getTimeout(maxRetryCount - retryCount));
            } catch (InterruptedException e) {
                break;
            }
        }
        if (isRunning()) {
            onPostExecute(input);
        } else {
            onCancelled(input);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return !cancelled;
    }

    public int getRetryCount() {
        return retryCount;
    }
}

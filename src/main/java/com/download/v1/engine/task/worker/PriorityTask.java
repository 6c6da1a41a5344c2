package com.download.v1.engine.task.worker;

/**
 * A transfer run once on a pool thread: onPrepare, then onExecute, then onPostExecute;
 * onNotifyResult reports a failed onPrepare and onCancelled a cancelled run.
 */
public abstract class PriorityTask implements Runnable {
    private final int priority;
    private volatile boolean cancelled;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    public abstract boolean onPrepare(Object input);

    public abstract boolean onExecute(Object input);

    public abstract void onPostExecute(Object input);

    public abstract void onNotifyResult(Object input);

    public abstract void onCancelled(Object input);

    public abstract Object getDownloadObject();

    /** The time, in ms, a step of this task may wait. */
    public abstract long getTimeout(long timeout);

    @Override
    public void run() {
        Object input = getDownloadObject();
        if (isRunning() && onPrepare(input)) {
            onExecute(input);
            if (isRunning()) {
                onPostExecute(input);
                return;
            }
        } else if (isRunning()) {
            onNotifyResult(input);
            return;
        }
        onCancelled(input);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return !cancelled;
    }
}

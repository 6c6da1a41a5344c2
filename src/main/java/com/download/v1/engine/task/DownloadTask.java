/*
 * Wraps the transfer of one item: start, pause and abort switch a running flag and the item's
 * status code, while the subclass's worker reports through the notify methods. Each change is
 * passed, with the item, to the listener the manager set.
 */
package com.download.v1.engine.task;

/**
 * Engine of one item: the subclass runs the transfer in a worker and reports through
 * notifyProgress, notifyFinished and notifyError; this class keeps the item's status code and
 * passes each event to the manager's listener.
 */
public abstract class DownloadTask<B extends com.download.v1.engine.DownloadTask> implements TaskEngine<B> {
    private final B item;
    private final int priority;
    private DownloadListener2<B> listener;
    private volatile boolean running;

    public DownloadTask(B item, int priority) {
        this.item = item;
        this.priority = priority;
    }

    protected abstract boolean stopWorker(boolean interruptWorker);

    protected abstract boolean startWorker();

    protected abstract boolean cancelWorker();

    protected abstract boolean resetWorker();

    protected abstract boolean updateUrl(String url, boolean rightNow);

    public B getDownloadObject() {
        return item;
    }

    @Override
    public B getItem() {
        return item;
    }

    @Override
    public void setListener(DownloadListener2<B> listener) {
        this.listener = listener;
    }

    @Override
    public synchronized int start(int[] args) {
        if (running) {
            return 1;
        }
        item.setStatus(4);
        // Set before startWorker so that events the worker sends at once are not dropped by the
        // running check in the notify methods.
        running = true;
        if (!startWorker()) {
            running = false;
            return -1;
        }
        if (listener != null) {
            listener.onStart(item);
        }
        return 1;
    }

    @Override
    public int pause(boolean byUser, int[] args) {
        return stop(byUser ? 5 : -1);
    }

    @Override
    public int pauseAbnormally(int reason) {
        return stop(reason);
    }

    /**
     * A running worker that refuses to stop gives -1 and leaves all state alone; otherwise the
     * status is written even when nothing ran. Example: pause(true) on a running engine sets
     * status 5, calls onPause and returns 8.
     */
    private synchronized int stop(int status) {
        boolean wasRunning = running;
        if (wasRunning && !stopWorker(true)) {
            return -1;
        }
        running = false;
        item.setStatus(status);
        if (listener != null) {
            listener.onPause(item);
        }
        return wasRunning ? 8 : 10;
    }

    @Override
    public synchronized void abort() {
        cancelWorker();
        running = false;
        if (listener != null) {
            listener.onCancel(item);
        }
    }

    /**
     * The worker's progress; -1 when only the item's fields changed.
     */
    public void notifyProgress(long length) {
        if (!running) {
            return;
        }
        // The first progress after start moves the status from 4 (starting) to 1 (downloading).
        if (item.getStatus() != 1) {
            item.setStatus(1);
        }
        if (listener != null) {
            listener.onProgress(item, length);
        }
    }

    public void notifyFinished() {
        // Checking and clearing running under the lock lets only one of finish, error or stop end
        // the transfer; the listener then runs after the lock is released.
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            resetWorker();
        }
        item.setStatus(2);
        if (listener != null) {
            listener.onComplete(item);
        }
    }

    public void notifyError(String errorCode, boolean continueNext) {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            resetWorker();
        }
        // The error code is stored before status 3 so that the listener sees both.
        item.setErrorCode(errorCode);
        item.setStatus(3);
        if (listener != null) {
            listener.onError(item, errorCode, continueNext);
        }
    }
}

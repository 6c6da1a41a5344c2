package com.download.v1.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Work off the main thread whose result comes back on it: doInBackground runs on ThreadPool,
 * onPostExecute on the main thread. Tasks that are not parallel run one after another.
 */
public abstract class BackgroundTask<P, Q, R> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    public boolean isParallel() {
        return false;
    }

    @SafeVarargs
    public final void execute(final P... params) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        };
        if (isParallel()) {
            ThreadPool.executor.execute(work);
        } else {
            ThreadPool.serialExecutor.execute(work);
        }
    }
}

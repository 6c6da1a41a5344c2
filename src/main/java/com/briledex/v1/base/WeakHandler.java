package com.briledex.v1.base;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so a pending message doesn't keep a
 * closed screen alive.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    /**
     * @return the owner, or null once it has been collected
     */
    public T getOwner() {
        return owner.get();
    }
}

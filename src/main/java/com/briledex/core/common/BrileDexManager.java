/*
 * Starts the common layer: init hands the Application to the shared request manager, whose queues
 * then keep their caches under that Application's cache directory.
 */
package com.briledex.core.common;

import android.app.Application;

import com.briledex.v1.net.RequestManager;

/**
 * Starts the common layer with the Application.
 */
public class BrileDexManager {

    private static final BrileDexManager instance = new BrileDexManager();

    public static BrileDexManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        RequestManager.getInstance().init(application);
    }
}

/*
 * Process-wide holder that creates the download, extra and analytics listeners once, and installs
 * each into its library's manager when register is called.
 */
package com.kg.bridge;

import com.mirovex.analytics.Analytics;
import com.briledex.callback.download.DownloadListenerManager;
import com.briledex.callback.extra.ExtraListenerManager;

public class CallbackRegistry {
    private static class Holder {
        /**
         * The JVM initializes Holder on first use in getInstance, so the instance is created
         * lazily and once.
         */
        static CallbackRegistry instance = new CallbackRegistry();
    }

    private CallbackRegistry() {

    }

    public static CallbackRegistry getInstance() {
        if (Holder.instance == null) {
            synchronized (CallbackRegistry.class) {
                if (Holder.instance == null) {
                    Holder.instance = new CallbackRegistry();
                }
            }
        }
        return Holder.instance;
    }

    private VideoDownloadListener videoDownloadListener;
    private EmptyCallback emptyCallback;
    private AppLifecycleHandler lifecycleHandler;

    /**
     * Repeated calls reuse the same three objects, so each manager is handed the same listener
     * again.
     */
    public void register() {
        if (videoDownloadListener == null) {
            videoDownloadListener = new VideoDownloadListener();
        }
        DownloadListenerManager.getInstance().setListener(videoDownloadListener);

        if (emptyCallback == null) {
            emptyCallback = new EmptyCallback();
        }
        ExtraListenerManager.getInstance().setListener(emptyCallback);
        if (lifecycleHandler == null) {
            lifecycleHandler = new AppLifecycleHandler();
        }
        Analytics.setListener(lifecycleHandler);
    }
}

/*
 * Relays download-list changes to one app-registered listener through a shared instance:
 * setListener replaces any earlier listener, and onDownloadListChanged drops the change when none
 * is set.
 */
package com.briledex.callback.download;

import java.util.List;

/**
 * Hands the download module's list changes to the listener the app registers.
 */
public class DownloadListenerManager {

    private static final DownloadListenerManager instance = new DownloadListenerManager();
    private DownloadListener listener;

    public static DownloadListenerManager getInstance() {
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void onDownloadListChanged(List<String> videoIds) {
        if (listener != null) {
            listener.onDownloadListChanged(videoIds);
        }
    }
}

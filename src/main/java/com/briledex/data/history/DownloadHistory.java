package com.briledex.data.history;

import com.briledex.callback.download.DownloadListenerManager;

import java.util.List;

/**
 * The downloaded videos as the rest of the app knows them: removing some tells the app's
 * download listener, so that screens showing them update.
 */
public class DownloadHistory {
    private static final DownloadHistory instance = new DownloadHistory();

    public static DownloadHistory getInstance() {
        return instance;
    }

    public void remove(List<String> videoIds) {
        DownloadListenerManager.getInstance().onDownloadListChanged(videoIds);
    }
}

package com.briledex.callback.download;

import java.util.List;

public interface DownloadListener {

    /**
     * @param videoIds the videos whose downloads were deleted
     */
    void onDownloadListChanged(List<String> videoIds);
}

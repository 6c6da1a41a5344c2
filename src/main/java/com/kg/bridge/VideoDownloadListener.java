/*
 * Republishes download list changes as a VideoDownLoadEvent on the default EventBus; null and
 * empty lists are dropped, so subscribers never see an empty event.
 */
package com.kg.bridge;

import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.briledex.callback.download.DownloadListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDownloadListener implements DownloadListener {
    @Override
    public void onDownloadListChanged(List<String> downloadInfoList) {
        if (downloadInfoList != null && !downloadInfoList.isEmpty()){
            VideoDownLoadEvent event = new VideoDownLoadEvent(downloadInfoList);
            EventBus.getDefault().post(event);
        }
    }
}

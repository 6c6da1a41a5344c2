/*
 * Callback contract for download events on tasks of type B: single-task events (start, pause,
 * complete, error, reset, removal), list events (load, add, update, delete), and queue-wide,
 * network and SD-card state changes.
 */
package com.download.v1;

import com.download.v1.engine.DownloadTask;

import java.util.List;

public interface DownloadListener2<B extends DownloadTask> {

    void onPauseAll();

    void onStart2(B task);

    void onLoad2(List<B> list);

    void onUpdate2(List<B> list, int num);

    void onUnmountedSdCard2(boolean unmounted);

    void onNoDowningTask();

    void onPause2(B task);

    void onAdd2(List<B> list);

    void onFinishAll2();

    void onTaskRemoved(B task);

    void onDelete2(List<B> list);

    void onNoNetwork2();

    void onComplete2(B task);

    void onNetworkNotWifi2();

    void onError2(B task);

    void onNetworkWifi2();

    void onTaskReset(B task);

    void onMountedSdCard2();

    void onPrepare2();
}

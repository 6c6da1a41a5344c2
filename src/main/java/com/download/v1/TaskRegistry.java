/*
 * Lifecycle plus a registry keyed by task class: registerQueue binds a DownloadQueue to a class,
 * and getQueue looks it up.
 */
package com.download.v1;

import com.download.v1.engine.DownloadTask;

public interface TaskRegistry {

    void init();

    void destroy();

    <B extends DownloadTask> boolean registerQueue(Class<B> type, DownloadQueue<B> queue);

    /**
     * 获取指定类型下载队列
     */
    <B extends DownloadTask> DownloadQueue<B> getQueue(Class<B> type);

}

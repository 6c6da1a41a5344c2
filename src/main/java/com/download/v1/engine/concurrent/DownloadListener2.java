package com.download.v1.engine.concurrent;

import com.download.v1.engine.DownloadTask;

/**
 * The manager a task bean belongs to; set when the bean is queued.
 */
public interface DownloadListener2<B extends DownloadTask> {
}

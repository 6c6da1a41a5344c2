/*
 * Looks up, by string key, the task bean and the TaskEngine for tasks of type B.
 */
package com.download.v1;

import com.download.v1.engine.DownloadTask;
import com.download.v1.engine.task.TaskEngine;

public interface TaskStore<B extends DownloadTask> {

    com.download.v1.bean.DownloadTask<B> getTaskBean(String str);

    TaskEngine<B> getTaskEngine(String str);
}

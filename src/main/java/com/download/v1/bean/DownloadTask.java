/*
 * Pairs a name and a mutable priority with engine hooks for task type B: a TaskEngine callback, a
 * DownloadListener2 and a position field that starts at -1.
 */
package com.download.v1.bean;

import com.download.v1.engine.concurrent.DownloadListener2;
import com.download.v1.engine.task.TaskEngine;

public class DownloadTask<B extends com.download.v1.engine.DownloadTask> {

	private String name;
	private int priority;
	public int position = -1;
	public TaskEngine<B> callback;
	private DownloadListener2<B> listener;

	public DownloadTask(String name, int priority) {
		this.priority = priority;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setListener(DownloadListener2<B> listener) {
		this.listener = listener;
	}

	public int getPriority() {
		return priority;
	}

}

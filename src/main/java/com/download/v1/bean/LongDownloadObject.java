package com.download.v1.bean;

/**
 * Sets ytCode 1. cursorToDownloadObject rebuilds such rows as a plain DownloadObject.
 */
public class LongDownloadObject extends DownloadObject {

	public LongDownloadObject(String albumId, String taskId) {
		super(albumId, taskId);
		ytCode = 1;
	}

}

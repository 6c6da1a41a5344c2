package com.download.v1.bean;

/**
 * Sets ytCode 1. cursorToDownloadObject rebuilds such rows as a plain DownloadObject.
 */
public class LongDownloadObject extends DownloadObject {
	public String description;
	// 0 for a local source, 1 for a remote one.
	public int sourceType;
	public String albumName;

	public LongDownloadObject(String albumId, String taskId) {
		super(albumId, taskId);
		ytCode = 1;
	}

}

package com.download.v1.bean;

/**
 * ytCode 2 makes cursorToDownloadObject rebuild rows as this subclass.
 */
public class ShortDownloadObject extends DownloadObject {

	public ShortDownloadObject(String albumId, String taskId) {
		super(albumId, taskId);
		ytCode = 2;
	}

}

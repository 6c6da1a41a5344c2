package com.download.v1.bean;

/**
 * ytCode 2 makes cursorToDownloadObject rebuild rows as this subclass.
 */
public class ShortDownloadObject extends DownloadObject {

	public ShortDownloadObject(String albumId, String taskId) {
		super(albumId, taskId);
		ytCode = 2;
	}

	/**
	 * The short-video cache fills in the background, without a foreground notice.
	 */
	@Override
	public boolean needsForeground() {
		return false;
	}

}

/*
 * Carries the outcome of resolving a video: the playable URI and headers, or an error code and
 * message, plus optional items and a media URL.
 */
package com.daldevik.player;

import com.mirovex.video.VideoInfo;

import java.util.HashMap;
import java.util.List;

public class ResolveResult {
	
	private String uri;
	/**
	 * 0 means success; PlayerController treats any other value, or an empty uri, as failure and
	 * shows errorMessage.
	 */
	private int errorCode=0;
	private String errorMessage;
	private HashMap<String, String> headers;
	private List<VideoInfo> items;
	private String mediaUrl;
	private PlayModeEnum playMode=null;


	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setItems(List<VideoInfo> items) {
		this.items = items;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public List<VideoInfo> getItems() {
		return items;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	/**
	 * Only errorCode, errorMessage and uri appear; headers, items and mediaUrl are left out.
	 */
	@Override
	public String toString() {
		return "Result{" +
				"errorCode=" + errorCode +
				", error='" + errorMessage + '\'' +
				", uriStr='" + uri + '\'' +
				'}';
	}
}

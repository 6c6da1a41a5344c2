/*
 * Holds the per-playback inputs that PlayerController builds from a VideoModel and then passes to
 * PlayModeJudge, the play task and DecodeTypeChooser, as a plain mutable Serializable bean.
 */
package com.daldevik.player;

import com.kg.v1.player.model.VideoType;

import java.io.Serializable;
import java.util.HashMap;

public class PerVideoData implements Serializable{

	/**
	 * Address given to the play task; a leading "/" makes PlayModeJudge treat it as a local file.
	 */
	private String playUrl;
	private VideoType videoType;
	private String videoId;

	private String localPath;
	private String fallbackUrl;
	private boolean vr;
	/**
	 * When true, DecodeTypeChooser returns System before any other check; PlayerController fills
	 * it from the model's isMuted value.
	 */
	private boolean forceSystem;

	/**
	 * Handed to the video view with the play URI in PlayerController.doPlay; null unless set.
	 */
	private HashMap<String,String> headers;

	public void setVideoType(VideoType videoType) {
		this.videoType = videoType;
	}


	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}


	public void setForceSystem(boolean forceSystem) {
		this.forceSystem = forceSystem;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public VideoType getVideoType() {
		return videoType;
	}

	public void setFallbackUrl(String fallbackUrl) {
		this.fallbackUrl = fallbackUrl;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public boolean isVr() {
		return vr;
	}

	public boolean isForceSystem() {
		return forceSystem;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getFallbackUrl() {
		return fallbackUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getPlayUrl() {
		return playUrl;
	}
}

/*
 * Mutable payload that travels with a mediator event: the sender fills position, video data, ad
 * data and the cancel flag through setters, and each receiver reads them back through the getters.
 */
package com.kg.v1.player.design;

import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.VrRenderType;

public class EventMessage {

	/**
	 * False until set; the mediator passes the same instance to each receiver in turn, so a value
	 * set by one receiver is seen by the ones after it.
	 */
	private boolean cancelled;
	private int position;
	private String title;
	private DecodeType decodeType;
	private VrRenderType vrRenderType;
	private Moment videoData;
	private AdInfo playInfo;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setVideoData(Moment videoData) {
		this.videoData = videoData;
	}

	public void setPlayInfo(AdInfo playInfo) {
		this.playInfo = playInfo;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public DecodeType getDecodeType() {
		return decodeType;
	}

	public VrRenderType getVrRenderType() {
		return vrRenderType;
	}

	public Moment getVideoData() {
		return videoData;
	}

	public AdInfo getPlayInfo() {
		return playInfo;
	}
}

/*
 * Kinds of video a VideoModel is built with; constants marked deprecated are still valid values.
 */
package com.kg.v1.player.model;

public enum VideoType {

	@Deprecated
	Empty,
	LocalVideo,
	YouTubeVideo,
	@Deprecated
	Movie,
	@Deprecated
	PartnerWeb,
	@Deprecated
	Episode,
	@Deprecated
	Torrent,
	@Deprecated
	IframePlay,
	@Deprecated
	SnifferPlay,
	OnlineVideo,
	FriendVideo,
	ADVideo

}

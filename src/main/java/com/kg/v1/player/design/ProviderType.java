/*
 * Keys a colleague passes to queryProvider to fetch an object that another colleague provides.
 */
package com.kg.v1.player.design;

public enum ProviderType {

	play_PlayData,
	play_videoView,
	play_controller,
	play_style;

}

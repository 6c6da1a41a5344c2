/*
 * Creates the video view for playback, choosing between a native player view and the system player
 * view, with their Api14 variants from API 14 up. Friend videos get the system view. Otherwise a
 * developer setting selects the view directly, or the view is derived from per-format settings and
 * AppContext.enabled.
 */
package com.daldevik.player;

import android.content.Context;
import android.os.Build;

import com.mirovex.v1.app.AppContext;
import com.daldevik.player.playimpl.NativeVideoView;
import com.daldevik.player.playimpl.NativeVideoViewApi14;
import com.daldevik.player.playimpl.SystemVideoView;
import com.daldevik.player.playimpl.SystemVideoViewApi14;
import com.daldevik.player.playimpl.VideoPlayerControl;
import com.daldevik.simpleplayer.DecodeType;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;

public class PlayerFactory {

	/**
	 * player_mode_switch defaults to -1. With AppContext.enabled true, any value but 2 gives the
	 * native view, with the hardware flag set only for 0; for example, -1 gives a native view with
	 * the flag off. With enabled false, the value is ignored and the system view is used.
	 */
	private static VideoPlayerControl createFromSwitch(Context context) {
		//developer switch
		int playerModeStatus = SettingsManager.getInstance().getInt("player_mode_switch", -1);
		if (Logger2.isDebugEnabled())
			Logger2.debug("playerControlLogic", "MediaPlayerFactory", "developer playerModeStatus = " + playerModeStatus + "; Global.IS_LIBRARY_LOAD_OK = " + AppContext.enabled);

		VideoPlayerControl controlVideo;
		if (AppContext.enabled && playerModeStatus != 2) {
			if (Build.VERSION.SDK_INT >= 14) {
				controlVideo = new NativeVideoViewApi14(context);
			} else {
				controlVideo = new NativeVideoView(context);
			}

			if (playerModeStatus == 0) {
				controlVideo.setHardWareFlag(true);
			} else {
				controlVideo.setHardWareFlag(false);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				controlVideo = new SystemVideoViewApi14(context);
			} else {
				controlVideo = new SystemVideoView(context);
			}
		}
		return controlVideo;
	}

	/**
	 * streamUrl is read only on the production path, and it must not be null there.
	 */
	public static VideoPlayerControl create(Context context, DecodeType decodeType, String streamUrl, boolean forceSystem) {
		VideoPlayerControl videoPlayerControl;
		//developer switch
		boolean useEngineerSwitch = SettingsManager.getInstance().getBoolean("engineer_mode_switch", false);
		// A caller's forceSystem wins. engineer_mode_switch is false by default, so the URL-based
		// choice applies unless the developer override is turned on.
		if (forceSystem) {
			if (Build.VERSION.SDK_INT >= 14) {
				videoPlayerControl = new SystemVideoViewApi14(context);
			} else {
				videoPlayerControl = new SystemVideoView(context);
			}
		}
		else if (useEngineerSwitch) {
			videoPlayerControl = createFromSwitch(context);
		}
		//production
		else {
			videoPlayerControl = createForUrl(context, streamUrl);
		}
		return videoPlayerControl;
	}

	/**
	 * 根据不同的url进行不同窗口的生成
	 */
	private static VideoPlayerControl createForUrl(Context context,String streamUrl) {
		VideoPlayerControl controlVideo;
		// Lowercasing makes the mp4 test case-insensitive: "A.MP4?sig=1" matches, while "a.mp4"
		// with no query string falls to the M3U8 setting.
		streamUrl = streamUrl.toLowerCase();
		final boolean isMp4 = streamUrl.contains(".mp4?");
		int decodePre;
		// Both settings default to 2.
		if (isMp4)
			decodePre = SettingsManager.getInstance().getInt("mediaDecodeTypeForMp4", 2);
		else
			decodePre = SettingsManager.getInstance().getInt("mediaDecodeTypeForM3U8", 2);
		if (Logger2.isDebugEnabled())
			Logger2.debug("playerControlLogic", "MediaPlayerFactory", " isMp4 = " + isMp4
					+ "; decodePre = " + decodePre
					+ "; Global.IS_LIBRARY_LOAD_OK = "
					+ AppContext.enabled + "; url = " + streamUrl);
		// With AppContext.enabled true, 1 selects the system view, 3 the native view with the
		// hardware flag, and any other value, including the default 2, the native view without it.
		// With it false, the system view is used whatever the setting.
		if (AppContext.enabled && 1 != decodePre) {
			if (Build.VERSION.SDK_INT >= 14) {
				controlVideo = new NativeVideoViewApi14(context);
			} else {
				controlVideo = new NativeVideoView(context);
			}

			if (3 == decodePre) {
				controlVideo.setHardWareFlag(true);
			} else {
				controlVideo.setHardWareFlag(false);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				controlVideo = new SystemVideoViewApi14(context);
			} else {
				controlVideo = new SystemVideoView(context);
			}
		}
		return controlVideo;
	}

}

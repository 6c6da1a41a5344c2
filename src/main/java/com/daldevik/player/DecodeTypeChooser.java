/*
 * Picks the playback engine for a resolved video in priority order, and the first match wins:
 * forced system, VR, the YouTube and Torrent types, then file-suffix and URL tests.
 * PlayerController calls resolveDecodeType after a play task succeeds, once it has checked that
 * the resolved URI is not empty.
 */
package com.daldevik.player;

import android.text.TextUtils;

import com.daldevik.simpleplayer.DecodeType;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoType;
import com.briledex.v1.global.NumberFormatUtil;

import java.util.Locale;
import java.util.regex.Pattern;

public class DecodeTypeChooser {

	/**
	 * Null or empty input gives false. Only the lowercased suffix counts, so "clip.MP4" passes but
	 * "clip.mp4?t=1" does not.
	 */
	private static boolean isMediaFile(String str) {
		boolean result = false;
		if (!TextUtils.isEmpty(str)) {
			str = str.toLowerCase(Locale.US);
			if (str.endsWith(".mp4") || str.endsWith(".3gp")
					|| str.endsWith(".webm") || str.endsWith(".mp3")) {
				result = true;
			}
		}
		return result;
	}

	private static boolean isGoogleVideoUrl(String url) {
		String pattern = "https://[\\S]*(\\.googlevideo\\.com/videoplayback\\?).*";
		return Pattern.compile(pattern).matcher(url).matches();
	}

	private static boolean canUseSystemDecode(String url) {
		return NumberFormatUtil.isSupportedUrl(url)
				&& PlayerExtrasBusiness.isTsSupported();
	}

	public DecodeType resolveDecodeType(PerVideoData perVideoData, ResolveResult result) {
		return decideDecodeType(perVideoData, result);
	}

	/**
	 * Title: decideDecodeType
	 * Description : 选择正确的播放内核
	 */
	public DecodeType decideDecodeType(PerVideoData perVideoData, ResolveResult result) {

		DecodeType decodeType;
		// forceSystem outranks VR, so a VR video with forceSystem set still gets System.
		if (perVideoData.isForceSystem()) {
			decodeType = DecodeType.System;
		} else if (perVideoData.isVr()) {
			decodeType = DecodeType.VR;
		} else if (perVideoData.getVideoType() == VideoType.YouTubeVideo) {
			decodeType = DecodeType.System;
		} else if (perVideoData.getVideoType() == VideoType.Torrent) {
			decodeType = DecodeType.Soft;
		} else {
			// The model's play URL is tested first, and the resolved URI only when that fails.
			boolean isMediaFile = isMediaFile(perVideoData.getPlayUrl());
			if (!isMediaFile) {
				isMediaFile = isMediaFile(result.getUri());
			}
			if (!isMediaFile) {
				// A null URI would throw inside the matcher; the caller has already rejected empty
				// URIs.
				if (isGoogleVideoUrl(result.getUri())) {
					decodeType = DecodeType.System;
				} else if (canUseSystemDecode(result.getUri())) {
					decodeType = DecodeType.System;
				} else {
					decodeType = DecodeType.System;
				}
			} else {
				decodeType = DecodeType.System;
			}
		}
		return decodeType;
	}
}

/*
 * Resolves a video's play address, either from a pre-cached entry served through the local server
 * or by querying the video URI API through Volley. The parent's execute calls fillResult, which
 * picks the cache or network path. The network reply arrives in onResponse or onErrorResponse.
 * Both paths end in handleCandidates, which fills playResult and calls onPlaySuccess, or in the
 * private notifyFinished, which calls onPlayError.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.lanveto.player.localserver.LocalServerManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.video.VideoInfo;
import com.mirovex.v1.model.VideoSources;
import com.daldevik.player.PerVideoData;
import com.daldevik.player.PlayListener;
import com.daldevik.player.ResolveResult;
import com.kg.helper.AppHelper;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.precache.PreCacheController;
import com.kg.v1.precache.VideoCacheEntry;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ToastUtil;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NetWorkTypeUtils;

import java.util.HashMap;
import java.util.List;

public class CachedUriPlayMode extends AbstractThreadPlayMode implements
        Response.ErrorListener, Response.Listener<String> {

	/**
	 * The base tag plus this object's hash, for example IplayMode_12345, so cancel drops only this
	 * instance's requests.
	 */
	private final String requestTag = this.tag + "_" + hashCode();


	/**
	 * When true, the cached entry is discarded and cache-based candidate selection is skipped.
	 * fillResult also sets it on a cache miss, and nothing resets it.
	 */
	private boolean forceNetwork = false;

	public CachedUriPlayMode(Context context, PlayListener listener, boolean forceNetwork) {
		super(context, listener);
		this.forceNetwork = forceNetwork;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Also removes any pending URI query with this instance's tag from the shared Volley
		// queue.
		RequestManager.getInstance().getRequestQueue().cancelAll(requestTag);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		StatisticsManager.getInstance().onGetUriFinish();
		if (Logger2.isDebug()) {
			Logger2.debug(tag, "query uri error");
		}
		notifyFinished();
	}

	@Override
	public void onResponse(String response) {
		StatisticsManager.getInstance().onGetUriFinish();
		if (Logger2.isDebug()) {
			Logger2.debug(tag, "query uri result = " + response);
		}
		VideoSources sources = CardParser.parseVideoSources(response);
        List<VideoInfo> codeRateList = null;
        if (sources != null) {
            codeRateList = sources.getVideoUrls();
        }
        if (PlayerExtrasBusiness.isTsCacheEnabled()) {
			List<VideoInfo> m3u8List = null;
			if (sources != null) {
				m3u8List = sources.getVideoM3u8s();
			}
			if (Logger2.isDebug()) {
				Logger2.debug(tag, "query uri codeRateList = " + codeRateList + " ,m3u8List = " + m3u8List);
			}
			// M3u8 sources are appended after the regular ones in the list from sources, so a
			// regular source stays first unless that list is empty.
			if (codeRateList != null && m3u8List != null && !m3u8List.isEmpty()) {
				codeRateList.addAll(m3u8List);
			}
		}
		handleCandidates(codeRateList, -1, false);
	}

	/**
	 * Both outcomes call listener directly, so it must be non-null; null or empty candidates end
	 * in onPlayError.
	 */
	private void handleCandidates(List<VideoInfo> candidates, int cacheUrlSource, boolean isCache) {
		if (candidates == null || candidates.isEmpty()) {
			notifyFinished();
			return;
		}
		if (AppHelper.isPlayFirstSource()) {
			playResult.setItems(candidates);
			playResult.setUri(candidates.get(0).getUrl());
			playResult.setMediaUrl(candidates.get(0).getUrl2());
			listener.onPlaySuccess(videoData, playResult);
		} else {
			playResult.setItems(candidates);
			playResult.setUri(candidates.get(0)
					.getUrl());
			playResult.setMediaUrl(candidates.get(0)
					.getUrl2());
			NetWorkTypeUtils.NetworkStatus currentNetStatus = NetWorkTypeUtils.getNetworkStatus(context);
			boolean isMobileNetWork = (currentNetStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_2G || currentNetStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_3G);
			if (Logger2.isDebug()) {
				Logger2.debug(tag, forceNetwork + " ,isMobileNetWork = " + isMobileNetWork + " ,isCache = " + isCache + "" + cacheUrlSource);
			}
			// On 2G or 3G, when the network is forced, or with TS caching off, the first
			// candidate's addresses are kept.
			if (isMobileNetWork || forceNetwork || !PlayerExtrasBusiness.isTsCacheEnabled()) {
			} else {
				// Takes the first candidate whose format passes the check and stops. For cached
				// entries cacheUrlSource picks the uri: 1 uses url with url2 as the media URL, 2
				// plays url2 with the media URL blanked, and 0 keeps the defaults.
				for (VideoInfo item : candidates) {
					String format = item.getFormat();
					if (TextUtils.equals("", format)) {
						if (isCache) {
							if (cacheUrlSource == 0) {
							} else if (cacheUrlSource == 1) {
								playResult.setUri(item.getUrl());
								playResult.setMediaUrl(item.getUrl2());
							} else if (cacheUrlSource == 2) {
								playResult.setUri(item.getUrl2());
								playResult.setMediaUrl("");
							}
						} else {
							playResult.setUri(item.getUrl());
							playResult.setMediaUrl(item.getUrl2());
						}
						break;
					}
				}
			}
			listener.onPlaySuccess(videoData, playResult);
		}
	}

	/**
	 * 获取播放地址失败回调
	 */
	private void notifyFinished() {
		playResult.setErrorCode(-1);
		playResult.setErrorMessage(context.getResources().getString(R.string.play_tip_error_because_fail_get_uri));
		listener.onPlayError(videoData, playResult);
	}

	@Override
	protected void fillResult(PerVideoData data, ResolveResult result) {
		StatisticsManager.getInstance().onGetUriStart();
		// The cached m3u8 source is checked against the local server. Its url gives cacheUrlSource
		// 1, otherwise its url2 gives 2; no entry, no server or no match leaves 0.
		if (PlayerExtrasBusiness.isTsCacheEnabled()) {
			if (forceNetwork) {
				PreCacheController.getInstance().removeFromCache(data.getPlayUrl());
			}
			VideoCacheEntry entry = PreCacheController.getInstance().getCachedEntry(data.getPlayUrl());
			int cacheUrlSource = 0; // 0 default(already remove cache)  , 1 first , 2 second
			VideoInfo m3u8Source = null;
			if (entry != null) {
				m3u8Source = entry.getM3u8Source();
			}
			if (m3u8Source != null && LocalServerManager.getInstance().getLocalServer() != null) {
				if (LocalServerManager.getInstance().getLocalServer().isPlayUseCachedM3u8Url(m3u8Source.getUrl())) {
					cacheUrlSource = 1;
					if (Logger2.isDebug()) {
						ToastUtil.showToast("");
					}
				} else if (LocalServerManager.getInstance().getLocalServer().isPlayUseCachedM3u8Url(m3u8Source.getUrl2())) {
					cacheUrlSource = 2;
					if (Logger2.isDebug()) {
						ToastUtil.showToast("");
					}
				}
			}
			// An unusable entry is dropped and the network is forced, so the later reply is played
			// from its first candidate.
			if (cacheUrlSource == 0) {
				PreCacheController.getInstance().removeFromCache(data.getPlayUrl());
				forceNetwork = true;
			}
			if (Logger2.isDebug()) {
				if (cacheUrlSource == 0) {
					Logger2.debug(tag, "");
				}
			}
			// A nonzero source implies an entry existed; finishing statistics here pairs the start
			// call from above.
			if (entry != null && cacheUrlSource != 0) {
				StatisticsManager.getInstance().onGetUriFinish();
				handleCandidates(entry.getSources(), cacheUrlSource, true);
			} else {
				requestUri(data);
			}
		} else {
			requestUri(data);
		}
	}

	private void requestUri(PerVideoData data) {
		String url = ApiUrls.QUERY_VIDEO_URI;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("videoId", data.getPlayUrl());
		// contentId falls back to an empty string; the reply reaches this object's onResponse or
		// onErrorResponse.
		params.put("contentId", TextUtils.isEmpty(data.getLocalPath()) ? "" : data.getLocalPath());
		ParamsStringRequest request = new ParamsStringRequest(url, params, this, this);
		request.setPriority(Request.Priority.IMMEDIATE);
		request.setTag(requestTag);
		RequestManager.getInstance().getRequestQueue().add(request);
	}
}

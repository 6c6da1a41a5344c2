/*
 * Collects the keys of videos watched in a row, asks a server for the next video to play, and
 * hands the parsed result to a callback. recordVideo builds the id lists. triggerAutoPlay fires
 * when the position nears lastPlayTime, and onPlayEnded fires when playback finishes; both send
 * the request through playNextIfAllowed and sendStatistics. handleResponse parses the reply into
 * parsedResult, which the callback reads through getParsedResult after onResultReady. The
 * requested and resultArrived flags keep triggerAutoPlay to one request per video and keep
 * onPlayEnded from sending while a triggered request is still unanswered; reset clears them and
 * cancels queued requests.
 */
package com.kg.v1.logic;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.Moment;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoPlayNextWorker
{
	/**
	 * Only ever cleared in this class. When it is true at recordVideo, the id lists are kept and
	 * extended; otherwise they restart with the new video.
	 */
	public static boolean autoPlaying = false;
	
	private boolean				requested		= false;
	private boolean				resultArrived	= false;
	private List<String>		videoIds;
	private List<String>		contentIds;
	/**
	 * Written onto the parsed video's position so the consumer can tell the path that produced it:
	 * 20 for a trigger near the end, 21 after playback ended, -1 before either.
	 */
	private int					triggerCode = -1;
	private Activity			activity;
	private AutoPlayCallback	callback;
	private Moment				parsedResult;
	private String				reasonScore;

	private int lastPlayTime;

	public AutoPlayNextWorker(Activity activity, AutoPlayCallback callback)
	{
		this.activity = activity;
		this.videoIds = new ArrayList<String>();
		this.contentIds = new ArrayList<String>();
		this.callback = callback;
	}

	private class VolleyCallback implements Response.ErrorListener, Response.Listener<String>
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			handleResponse(null);
		}

		@Override
		public void onResponse(String response)
		{
			handleResponse(response);
		}
	}

	/**
	 * Both Volley outcomes land here, and an error passes null. Success or failure is decided only
	 * by whether the parser yields a Moment with a video.
	 */
	private void handleResponse(String result)
	{
		if (Logger2.isEnabled())
			Logger2.debug("AutoPlayNextWorker", "result = " + result);

		// Only marked when triggerAutoPlay sent the request, which lets onPlayEnded send again
		// once that answer is in.
		if (requested)
		{
			resultArrived = true;
		}
		
		parsedResult = CardParser.parseVideoInfo(result);
		if (parsedResult != null && parsedResult.getVideo() != null)
		{
			parsedResult.getVideo().setPosition(triggerCode);
			if (callback != null)
				callback.onResultReady();
		}
		else
		{
			if (callback != null)
				callback.onResultFailed();
		}
	}

	/**
	 * The check is skipped when force is set, which onPlayEnded does.
	 */
	private void playNextIfAllowed(boolean force)
	{
		if (!force && !isAutoPlayAllowed())
		{
			if (Logger2.isEnabled())
				Logger2.debug("AutoPlayNextWorker", "not allow auto play");
			return;
		}

		sendStatistics();
	}

	private void sendStatistics()
	{
		// With no recorded ids nothing is sent, so neither callback method is called.
		if (videoIds.isEmpty() || contentIds.isEmpty())
			return;
		
		StringBuilder videoIdsBuilder = new StringBuilder();
		StringBuilder contentIdsBuilder = new StringBuilder();
		int size = videoIds.size();
		int size2 = contentIds.size();
		// Joins the ids with commas, e.g. ["a","b","c"] becomes "a,b,c"; contentIds is joined the
		// same way.
		for (int i = 0; i < size; ++i)
		{
			videoIdsBuilder.append(videoIds.get(i));
			if (i < size - 1)
				videoIdsBuilder.append(",");
		}
		for (int i = 0; i < size2; ++i)
		{
			contentIdsBuilder.append(contentIds.get(i));
			if (i < size2 - 1)
				contentIdsBuilder.append(",");
		}
		if (Logger2.isEnabled())
			Logger2.debug("AutoPlayNextWorker", "videoIds = " + videoIdsBuilder);
		
		String url = ApiUrls.AUTO_PLAY_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("videoIds", videoIdsBuilder.toString());
		params.put("contentIds", contentIdsBuilder.toString());
		
		int source = 0;
		if (callback != null)
			source = callback.getSource();
		params.put("source", String.valueOf(source));

		int showCommentSettings = SettingsManager.getInstance().getInt("kg_feed_comment_show", 0);
		if (showCommentSettings == 1)
			params.put("ifComment", "1");
		params.put("reasonScore", TextUtils.isEmpty(reasonScore) ? "" : reasonScore);

		if (Logger2.isEnabled())
		{
			Logger2.debug("AutoPlayNextWorker", "statistics source = " + source);
			Logger2.debug("AutoPlayNextWorker", "statistics reasonScore = " + reasonScore);
			Logger2.debug("AutoPlayNextWorker", "statistics videoIds = " + videoIdsBuilder);
		}

        VolleyCallback volleyCallback = new VolleyCallback();
		ParamsStringRequest strReq = new ParamsStringRequest(url, params, volleyCallback, volleyCallback);
		// The tag is what lets reset cancel this request.
		strReq.setTag("V_auto_play");
		RequestManager.getInstance().getRequestQueue().add(strReq);
	}

	/**
	 * The callback's veto comes first, and then the stored network setting.
	 */
	private boolean isAutoPlayAllowed()
	{
		if (callback != null && !callback.canAutoPlay())
			return false;

		int controlSetting = SettingsManager.getInstance().getInt("auto_play_ctrl", 0);

		// 0: only on wifi, 1: always, anything else: never
		switch (controlSetting)
		{
			case 0:
				if (NetWorkTypeUtils.getNetworkStatus(AppContext.getContext()) != NetWorkTypeUtils.NetworkStatus.WIFI)
					return false;
				break;
			case 1:
				break;
			default:
				return false;
		}
		
		return true;
	}

	/**
	 * Clears the flags so the next video can trigger again. lastPlayTime drops to 0, so until
	 * setLastPlayTime is called any position of zero or more passes the trigger check.
	 */
	public void reset()
	{
		this.lastPlayTime = 0;
		requested = false;
		resultArrived = false;
		parsedResult = null;

		RequestManager.getInstance().getRequestQueue().cancelAll("V_auto_play");
	}

	public void triggerAutoPlay(int position)
	{
		// Fires once per video when position is less than 10000 below lastPlayTime; e.g.
		// lastPlayTime 60000 and position 52000 give 8000, so it fires.
		if (!requested && lastPlayTime - position < 10000)
		{
			triggerCode = 20;
			requested = true;
			playNextIfAllowed(false);
		}
	}

	public void recordVideo(VideoModel data)
	{
		if (data == null || TextUtils.isEmpty(data.getKey()))
			return;

		// Local videos are not recorded unless PlayerExtrasBusiness.isTsDisabled() returns true.
		if (data.getVideoType() == VideoType.LocalVideo && !PlayerExtrasBusiness.isTsDisabled())
			return;

		if (Logger2.isEnabled())
			Logger2.debug("AutoPlayNextWorker", "is auto play = " + autoPlaying);
		if (autoPlaying)
		{
			autoPlaying = false;
		}
		else
		{
			videoIds.clear();
			contentIds.clear();
		}
		this.reasonScore = data.getTag();
		// Drops the oldest entry once there are 31, so with new keys the list stays at 31. Both
		// lists lose index 0 together, which keeps them aligned.
		if (videoIds.size() > 30)
		{
			videoIds.remove(0);
			contentIds.remove(0);
		}
		// A key already present is not added again, and contentIds is only appended alongside
		// videoIds.
		if (!videoIds.contains(data.getKey()))
		{
			videoIds.add(data.getKey());
			contentIds.add(data.getShareUrl());
		}
	}

	public Moment getParsedResult()
	{
		return parsedResult;
	}

	public void setLastPlayTime(int lastPlayTime)
	{
		this.lastPlayTime = lastPlayTime;
	}

	/**
	 * Sends when nothing was triggered, or when the triggered answer already arrived, but not
	 * while a triggered request is still pending.
	 */
	public void onPlayEnded()
	{
		if (!requested || resultArrived)
		{
			triggerCode = 21;
			playNextIfAllowed(true);
		}
	}

	public interface AutoPlayCallback
	{
		public void onResultFailed();
		public void onResultReady();
		public boolean canAutoPlay();
		public int getSource();
	}
}

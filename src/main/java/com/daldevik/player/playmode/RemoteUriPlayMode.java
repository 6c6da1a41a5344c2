/*
 * Resolves a play address directly from the video data when it already carries a play URL.
 * Otherwise it queries the video URI API through Volley and reads the first entry of the reply's
 * videoUrl array. The parent's execute calls fillResult with the shared playResult. The reply
 * arrives in onResponse or onErrorResponse, which end in onPlaySuccess or, through the private
 * notifyFinished, in onPlayError. Statistics finish on every outcome.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.daldevik.player.PerVideoData;
import com.daldevik.player.PlayListener;
import com.daldevik.player.ResolveResult;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多媒体mediaurl获取播放模式
 */
public class RemoteUriPlayMode extends AbstractThreadPlayMode implements Response.ErrorListener, Response.Listener<String> {

    private final String requestTag = this.tag + "_" + hashCode();

    public RemoteUriPlayMode(Context context, PlayListener listener) {
        super(context, listener);
    }

    @Override
    public void cancel() {
        super.cancel();
        RequestManager.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StatisticsManager.getInstance().onGetUriFinish();
        notifyFinished();
    }

    @Override
    public void onResponse(String response) {
        StatisticsManager.getInstance().onGetUriFinish();
        String uri = null;
        String mediaUrl = null;
        try {
            JSONObject obj = new JSONObject(response);
            // A reply is used only when it parses and its code and msg fields pass the checks; a
            // parse exception is printed and leaves both addresses null.
            if (obj != null && "".equals(obj.optString("code")) && "".equals(obj.optString("msg"))) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj != null) {

                    JSONArray sourceArr = dataObj.optJSONArray("videoUrl");

                    if ((sourceArr != null) && (sourceArr.length() > 0)) {
                        JSONObject videoSource = sourceArr.optJSONObject(0);
                        if (videoSource != null) {
                            // optString gives an empty string for a missing key, so absent url or
                            // url2 fields become empty rather than null.
                            uri = videoSource.optString("url");
                            mediaUrl = videoSource.optString("url2");
                        }

                    }
                }

            }
        } catch (Exception e) {
            // j s o n 数据解析异常
            e.printStackTrace();
        }

        // Success needs only one non-empty address; with both empty or null, for example after a
        // rejected reply, onPlayError is sent instead.
        if (TextUtils.isEmpty(uri) && TextUtils.isEmpty(mediaUrl)) {
            notifyFinished();
        } else {
            playResult.setUri(uri);
            playResult.setMediaUrl(mediaUrl);
            listener.onPlaySuccess(videoData, playResult);
        }
    }

    /**
     * 获取播放地址失败回调
     */
    private void notifyFinished() {
        playResult.setErrorCode(-1);
        playResult.setErrorMessage(
                context.getResources().getString(R.string.play_tip_error_because_fail_get_uri));
        listener.onPlayError(videoData, playResult);
    }


    @Override
    protected void fillResult(PerVideoData data, ResolveResult result) {
        StatisticsManager.getInstance().onGetUriStart();
        // An empty play URL triggers the network query. Otherwise playback succeeds at once, with
        // the play URL as uri and the video id as media URL; result is playResult, so the listener
        // sees them.
        if (TextUtils.isEmpty(data.getPlayUrl())) {
            requestUri(data);
        } else {
            StatisticsManager.getInstance().onGetUriFinish();
            result.setUri(data.getPlayUrl());
            result.setMediaUrl(data.getVideoId());
            listener.onPlaySuccess(videoData, playResult);
        }
    }

    private void requestUri(PerVideoData data) {
        String url = ApiUrls.QUERY_VIDEO_URI;
        HashMap<String, String> params = new HashMap<String, String>();
        // The query sends the data's fallback URL as videoId, and an empty contentId when there is
        // no local path.
        params.put("videoId", data.getFallbackUrl());
        params.put("contentId", TextUtils.isEmpty(data.getLocalPath()) ? "" : data.getLocalPath());
        ParamsStringRequest request = new ParamsStringRequest(url, params, this, this);
        request.setPriority(Request.Priority.IMMEDIATE);
        request.setTag(requestTag);
        RequestManager.getInstance().getRequestQueue().add(request);
    }
}

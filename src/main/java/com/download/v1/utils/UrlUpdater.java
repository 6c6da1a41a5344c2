package com.download.v1.utils;

import android.text.TextUtils;

import com.briledex.v1.net.ApiUrls;
import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a fresh media address of a download from the server's video address query (videoId is
 * the record's albumId, contentId its ytVid): the first entry of its plain-file list, videoUrl
 * (playlists come under videoM3u8), gives downloadUrl its url and webUrl its url2.
 */
public class UrlUpdater {

    public interface CancelSignal {
        void cancel();
    }

    public interface ProgressCallback {
        void onUrlUpdated(DownloadObject task);

        void onUrlUpdateFailed(DownloadObject task);

        void onStartUrlUpdate(DownloadObject task);
    }

    /**
     * Before a request (code -1) the address is never stale; after one, a refused, missing or gone
     * answer (403, 404, 410) means it is.
     */
    public static boolean needsUpdate(DownloadObject task, int code, String contentType, long contentLength) {
        return code == 403 || code == 404 || code == 410;
    }

    public static CancelSignal startUpdate(final DownloadObject task, final ProgressCallback callback) {
        callback.onStartUrlUpdate(task);
        FormBody body = new FormBody.Builder()
                .add("videoId", task.albumId == null ? "" : task.albumId)
                .add("contentId", task.ytVid == null ? "" : task.ytVid)
                .build();
        Request request = new Request.Builder().url(ApiUrls.QUERY_VIDEO_URI).post(body).build();
        final Call call = DownloadManager.getInstance().getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onUrlUpdateFailed(task);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONArray urls = new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("videoUrl");
                    JSONObject first = urls.getJSONObject(0);
                    String url = first.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        callback.onUrlUpdateFailed(task);
                        return;
                    }
                    task.downloadUrl = url;
                    if (!TextUtils.isEmpty(first.optString("url2"))) {
                        task.webUrl = first.optString("url2");
                    }
                    callback.onUrlUpdated(task);
                } catch (Exception e) {
                    callback.onUrlUpdateFailed(task);
                } finally {
                    response.close();
                }
            }
        });
        return new CancelSignal() {
            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }
}

/*
 * Static helpers around the video player: they work out download status, launch the player or
 * other apps, share a video file, and report watch and recommend events to the server. Launch data
 * travels either in the Intent or through the static categoryList and videoList fields. Three
 * pending flags, shared with the activities, decide whether closeActivityAndReturn reopens the
 * main screen. Watch and source-log reports that fail, and watch reports made while the app is
 * exiting, are saved as StatisticsDeliverModel rows of type 1 or 5. StatisticCacheUploader later
 * hands each row back to flushCollectRecords or flushCollectRecordsFromServer, which delete the
 * row once the server accepts it.
 */
package com.kg.v1.logic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.cache.model.StatisticsDeliverModel;
import com.mirovex.v1.cache.model.StatisticsDeliverModelProperties;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.kg.helper.AppHelper;
import com.kg.v1.MainActivity;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.SettingsManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PlayerExtrasBusiness {

    /**
     * Read by the player; launchPlayer replaces it only with a non-empty list, so a null or empty
     * argument leaves the previous value in place.
     */
    public static List<Moment> categoryList = null;
    /**
     * Holds the full list when startPlayerWithList gets more than 40 items, or whatever non-empty
     * list launchPlayer was given; the Intent then carries only the chosen item.
     */
    public static List<VideoModel> videoList = null;

    /**
     * Remembered position per source string; setPositionFor clears it first, so at most one entry
     * exists at a time.
     */
    private static HashMap<String, Integer> positionMap = new HashMap<>();

    /**
     * Consumed by closeActivityAndReturn, which opens MainActivity only when this is true and one
     * of the two exit flags below matched the closing activity.
     */
    public static boolean returnToMainPending = false;
    /**
     * Matches only a closing PlayerActivityV2 and is cleared when it matches.
     */
    public static boolean playerExitPending = false;
    /**
     * Matches only a closing SimpleFragmentActivity and is cleared when it matches.
     */
    public static boolean webViewExitPending = false;

    /**
     * Fixed at false, so callers that test it always take the enabled path.
     */
    public static boolean isTsDisabled() {
        return false;
    }

    /**
     * Returns 0 when downloading is off globally or the info's download field is not exactly "1".
     * Otherwise it returns 2 when AppHelper reports the video id as ready, and 1 when it does not.
     */
    public static int getPlayStatusFromInfo(VideoInfo info) {
        boolean hasDownload = AppHelper.isDownloadEnabled() && (TextUtils.equals(info.getDownload(), "1"));
        return hasDownload ? (AppHelper.isDownloadReady(info.getVideoId()) ? 2 : 1) : 0;
    }

    /**
     * A null controller or no playing video gives 0 instead of throwing.
     */
    public static int getPlayStatusFromController(PlayDataCenter controller) {
        return controller == null || controller.getPlayingVideo() == null ? 0 : getVideoPlayStatus(controller.getPlayingVideo());
    }

    /**
     * Same 0/1/2 scale as getPlayStatusFromInfo, but download is refused for local and torrent
     * videos and for a height of 0, and readiness is looked up by the video key.
     */
    public static int getVideoPlayStatus(VideoModel video) {
        boolean hasDownload = AppHelper.isDownloadEnabled() && video.getVideoType() != VideoType.LocalVideo && video.getHeight() != 0 && video.getVideoType() != VideoType.Torrent;
        return hasDownload ? (AppHelper.isDownloadReady(video.getKey()) ? 2 : 1) : 0;
    }

    /**
     * An unknown, null or empty source yields 0; because only one source is stored, asking for any
     * source but the last one set also yields 0.
     */
    public static int getPositionFor(String source) {
        return !TextUtils.isEmpty(source) && positionMap.containsKey(source) ? positionMap.get(source) : 0;
    }

    // keeps only the most recently set source
    public static void setPositionFor(String source, int position) {
        // An empty source is ignored and leaves the earlier entry intact; otherwise the map is
        // emptied before the put, e.g. setting "a"=5 then "b"=9 makes getPositionFor("a") return
        // 0.
        if (!TextUtils.isEmpty(source)) {
            positionMap.clear();
            positionMap.put(source, position);
        }
    }

    /**
     * Always finishes the given activity. First, if returnToMainPending is set and the activity
     * type matches its pending exit flag, MainActivity is started without animation. Example: with
     * returnToMainPending and playerExitPending both true, closing a PlayerActivityV2 clears both
     * and opens MainActivity, while closing any other activity changes neither flag.
     */
    public static void closeActivityAndReturn(Activity activity) {
        boolean needBackToWebView = false;
        if (playerExitPending && activity instanceof PlayerActivityV2) {
            playerExitPending = false;
            needBackToWebView = true;
        }
        if (webViewExitPending && activity instanceof SimpleFragmentActivity) {
            webViewExitPending = false;
            needBackToWebView = true;
        }
        // returnToMainPending stays set when no exit flag matched, so a later matching close can
        // still trigger the return.
        if (returnToMainPending && needBackToWebView) {
            returnToMainPending = false;
            Intent mainIntent = new Intent(activity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(mainIntent);
        }
        activity.finish();
    }

    /**
     * Picks the highest-resolution mp4 entry from the player info and hands its URLs, with the
     * playing video's fields, to DownloadHelper.checkAndDownload. Returns without doing anything
     * when there is no controller, playing video, player info or item list.
     */
    public static void startPlaybackWithDownloads(Activity activity, PlayDataCenter controller, AppHelper.DoneCallback callback, int type) {
        if (controller == null || controller.getPlayingVideo() == null
                || controller.getPlayerInfo() == null
                || controller.getPlayerInfo().getItems() == null) {
            return;
        }
        //need find mp4 format size
        String subFormatDownloadUrl = null;
        String subFormatPreloadUrl = null;
        // Any exception while bucketing ends the search with both URLs still null, and the
        // download is still requested. One example is a type of just "p", which leaves an empty
        // string for Integer.valueOf.
        try {
            // Keyed by the numeric height, so lastKey() is the largest; a later item with the same
            // height replaces an earlier one.
            SortedMap<Integer, com.mirovex.video.VideoInfo> bucketDownlods = new TreeMap<>();
            for (com.mirovex.video.VideoInfo info : controller.getPlayerInfo().getItems()) {
                // Only items whose format is exactly "mp4" are considered.
                if (TextUtils.equals("mp4", info.getFormat())) {
                    String type2 = info.getType();
                    // A type containing "p" has every "p" removed, e.g. "720p" becomes 720; a null
                    // type or one without "p" goes into bucket 0.
                    if (type2 != null && type2.contains("p")) {
                        type2 = type2.toLowerCase().replace("p", "");
                    } else {
                        type2 = "0";
                    }
                    //default 0
                    bucketDownlods.put(Integer.valueOf(type2), info);
                }
            }
            // Example: types "360p", "720p" and null give keys 0, 360 and 720, so the 720 item's
            // getUrl and getUrl2 become the download and preload URLs.
            if (bucketDownlods.size() > 0) {
                // 下载选择分辨率最高的一路
                subFormatDownloadUrl = bucketDownlods.lastKey() >= 0 ? bucketDownlods.get(bucketDownlods.lastKey()).getUrl() : null;
                // As on the line above, a negative top key, such as one from "-1p", leaves this
                // URL null.
                subFormatPreloadUrl = bucketDownlods.lastKey() >= 0 ? bucketDownlods.get(bucketDownlods.lastKey()).getUrl2() : null;

            }
            Logger2.warn("PlayerExtrasBusiness", subFormatDownloadUrl + " download : " + bucketDownlods);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even when no mp4 item was found; both sub-format URLs are then passed as null.
        VideoModel video = controller.getPlayingVideo();
        DownloadHelper.checkAndDownload(activity, type, video.getTag(), video.getReferer(),
                video.getProgress(), subFormatDownloadUrl, subFormatPreloadUrl,
                video.getKey(), video.getShareUrl(), video.getSourceUrl(),
                video.getCover(), video.getPlayUrl(), callback);
    }

    /**
     * Starts PlayerActivityV2 for one item with no list, so the player receives only "playParams".
     */
    public static void startPlayer(Activity activity, VideoModel item) {
        Intent playerIntent = new Intent(activity, PlayerActivityV2.class);
        playerIntent.putExtra("playParams", item);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(playerIntent);
    }

    /**
     * Lists of more than 40 items are not put in the Intent: they are copied into the static
     * videoList, and only the item at index is sent as "playParams". Lists of 40 or fewer go in
     * the Intent as "playParamsList" plus "playParamsListIndex". Example: 41 videos with index 3
     * send only videos.get(3) in the Intent.
     */
    public static void startPlayerWithList(Activity activity, List<VideoModel> videos, int index) {
        if (videos.size() > 40) {
            // index must be within the list, or get throws before anything is started.
            VideoModel model = videos.get(index);
            videoList = new ArrayList<>(videos);
            Intent playerIntent = new Intent(activity, PlayerActivityV2.class);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            playerIntent.putExtra("playParams", model);
            activity.startActivity(playerIntent);
            activity.overridePendingTransition(0, 0);
        } else {
            Intent playerIntent = new Intent(activity, PlayerActivityV2.class);
            // The cast needs the runtime list to implement Serializable, otherwise it throws
            // ClassCastException.
            playerIntent.putExtra("playParamsList", (Serializable) videos);
            playerIntent.putExtra("playParamsListIndex", index);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(playerIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Copies non-empty lists into the static fields for the player to read, then starts
     * PlayerActivityV2 with the item. FLAG_ACTIVITY_NEW_TASK is set because the context may not be
     * an Activity, and Android requires that flag to start an activity from such a context.
     */
    public static void launchPlayer(Context context, VideoModel item, List<Moment> categories, List<VideoModel> videos) {
        if (categories != null && !categories.isEmpty()) {
            categoryList = new ArrayList<>(categories);
        }
        if (videos != null && !videos.isEmpty()) {
            videoList = new ArrayList<>(videos);
        }
        Intent localIntent = new Intent(context, PlayerActivityV2.class);
        localIntent.putExtra("playParams", item);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    /**
     * Returns true only if startActivity returns without throwing; any exception from the lookup
     * or the start gives false, with nothing logged.
     */
    public static boolean launchOtherApp(Context context, String packageName) {
        boolean outsideLaunch = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
            outsideLaunch = true;
        } catch (Exception e) {
        }

        return outsideLaunch;
    }

    /**
     * Only NetworkStatus.OFF counts as unavailable; any other status returns true. When showTip is
     * true and the network is off, a toast with net_tip_no_connect is shown through the
     * application context.
     */
    public static boolean checkNetworkAvailable(boolean showTip) {
        boolean networkAvailable = true;
        if (NetWorkTypeUtils.getNetworkStatus(AppContext.getContext())
                == NetWorkTypeUtils.NetworkStatus.OFF) {
            networkAvailable = false;
            if (showTip) {
                ToastManager.getInstance().show(AppContext.getContext(), AppContext.getContext().getString(R.string.net_tip_no_connect));
            }
        }
        return networkAvailable;
    }

    /**
     * Always shows the toast when offline; checkNetworkAvailable(false) gives the same answer
     * without it.
     */
    public static boolean isNetworkAvailable() {
        return checkNetworkAvailable(true);
    }

    public static void shareVideoToComponent(Context context, String path, String packageName, String className) {
        if (context == null || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Intent shareItenet = new Intent(android.content.Intent.ACTION_SEND);
        ComponentName component = new ComponentName(packageName, className);
        shareItenet.setComponent(component);
        shareItenet.setType("video/*");
        shareItenet.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareItenet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If the named component cannot be started, the same file is offered through
            // shareVideoChooser.
            context.startActivity(shareItenet);
        } catch (Exception e) {
            // fall back to the system chooser
            shareVideoChooser(context, path);
        }
    }

    /**
     * Same checks and ACTION_SEND Intent as shareVideoToComponent, but with no component and
     * wrapped in a chooser titled share_choice. A failure to start is swallowed.
     */
    public static void shareVideoChooser(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Intent shareItenet = new Intent(android.content.Intent.ACTION_SEND);
        shareItenet.setType("video/*");
        shareItenet.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareItenet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(shareItenet,
                    context.getString(R.string.share_choice)));
        } catch (Exception e) {
            //放弃exception
        }
    }

    /**
     * Drops reports that have no item or an empty key, reports with source 24 or 25, and
     * FriendVideo items; all others go to reportStatisticsToServer. The three times arrive in
     * milliseconds, while seekTime is passed through as a count.
     */
    public static void reportWatchStatistics(VideoModel item, int watchTime, int videoTime, int realWatchTime,
                                             int seekTime, int from, String fromId,
                                             boolean isEnd, int playType) {
        if (item == null) {
            return;
        }

        if (TextUtils.isEmpty(item.getKey())) {
            return;
        }

        if (from != 24 && from != 25
                && item.getVideoType() != VideoType.FriendVideo) {
            reportStatisticsToServer(item, watchTime, videoTime, realWatchTime, seekTime, from, fromId, isEnd, playType);
        }
    }

    /**
     * Builds the watch-statistics form and either sends it or stores it for
     * StatisticCacheUploader. While StatisticsDeliver.appExiting is true, the form goes straight
     * to the database as type 1. Otherwise it is queued on the report queue and saved as type 1
     * only when the request fails. flushCollectRecords later resends type 1 rows to the same URL.
     */
    private static void reportStatisticsToServer(VideoModel item, int watchTime, int videoTime, int realWatchTime,
                                                 int seekTime, int from, String fromId,
                                                 boolean isEnd, int playType) {
        if (TextUtils.isEmpty(item.getKey())) {
            return;
        }

        // Integer division truncates, e.g. 65432 ms becomes 65 s and anything under 1000 ms
        // becomes 0.
        int watchTimeSec = watchTime / 1000;
        int videoTimeSec = videoTime / 1000;
        int realWatchTimeSec = realWatchTime / 1000;
        if (Logger2.isDebug()) {
            Logger2.debug("PlayerExtrasBusiness", "statistics videoId = " + item.getKey());
            Logger2.debug("PlayerExtrasBusiness", "statistics recType = " + item.getTag());
            Logger2.debug("PlayerExtrasBusiness", "statistics cateId = " + item.getSubtitle());
            Logger2.debug("PlayerExtrasBusiness", "statistics channelId = " + item.getReferer());
            Logger2.debug("PlayerExtrasBusiness", "statistics impressionId = " + item.getPageUrl());
            Logger2.debug("PlayerExtrasBusiness", "statistics watchTime = " + watchTimeSec);
            Logger2.debug("PlayerExtrasBusiness", "statistics duration = " + videoTimeSec);
            Logger2.debug("PlayerExtrasBusiness", "statistics realWatchTime = " + realWatchTimeSec);
            Logger2.debug("PlayerExtrasBusiness", "statistics seekCount = " + seekTime);
            Logger2.debug("PlayerExtrasBusiness", "statistics source = " + from);
            Logger2.debug("PlayerExtrasBusiness", "statistics lastVideoId = " + fromId);
            Logger2.debug("PlayerExtrasBusiness", "statistics end = " + isEnd);
            Logger2.debug("PlayerExtrasBusiness", "statistics watchType = " + playType);
        }

        //report play data on server
        final HashMap<String, String> params = new HashMap<>();
        // The cached JSON is built from this same map, so a resend posts exactly these keys.
        params.put("videoId", item.getKey());
        params.put("contentId", item.getShareUrl());
        // Overwritten further down by the empty-safe impressionId value.
        params.put("impressionId", item.getPageUrl());
        params.put("watchTime", String.valueOf(watchTimeSec));
        params.put("videoTime", String.valueOf(videoTimeSec));
        params.put("realTime", String.valueOf(realWatchTimeSec));
        params.put("seekCount", String.valueOf(seekTime));
        params.put("recType", TextUtils.isEmpty(item.getTag()) ? "" : item.getTag());
        params.put("cateId", TextUtils.isEmpty(item.getSubtitle()) ? "" : item.getSubtitle());
        // "2" marks the final report of a play, when isEnd is true; "1" marks any other report.
        params.put("logType", isEnd ? "2" : "1");
        params.put("source", String.valueOf(from));
        params.put("lastVideoId", TextUtils.isEmpty(fromId) ? "" : fromId);
        params.put("watchType", String.valueOf(playType));
        params.put("impressionId", TextUtils.isEmpty(item.getPageUrl()) ? "" : item.getPageUrl());
        // channelId is added only for sources 1 and 11.
        if (from == 1
                || from == 11) {
            params.put("channelId", TextUtils.isEmpty(item.getReferer()) ? "" : item.getReferer());
        }
        com.android.volley.toolbox.ParamsStringRequest req;
        if (Logger2.isDebug()) {
            Logger2.info("PlayerExtrasBusiness", "exit app,should cache deliver data to database History = " + StatisticsDeliver.appExiting);
        }
        // Saving here instead of sending means the record reaches the server only on a later
        // flush.
        if (StatisticsDeliver.appExiting) {
            StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
            deliverModel.setData(new JSONObject(params).toString());
            deliverModel.setType(1);
            try {
                deliverModel.save();
            } catch (Exception ignore) {
            }
        } else {
            // The success listener is null, so success needs no handling; params is final so that
            // the anonymous error listener can capture it.
            req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.watchStatisticsUrl, params,
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                            deliverModel.setData(new JSONObject(params).toString());
                            deliverModel.setType(1);
                            try {
                                deliverModel.save();
                            } catch (Exception ignore) {
                            }
                        }
                    });
            RequestManager.getInstance().getReportQueue().add(req);
        }

    }

    /**
     * Sends a recommend or cancel-recommend report, without callbacks, for any non-local video.
     * Null items and local videos are ignored, and an empty key is dropped by the send helper.
     */
    public static void reportRecommendAction(VideoModel item, boolean isRecommend) {
        if (item == null) {
            return;
        }

        if (item.getVideoType() != VideoType.LocalVideo) {
            if (isRecommend) {
                sendRecommendRequest(item.getKey(), item.getShareUrl(), item.getTag());
            } else {
                sendCancelRecommendRequest(item.getKey(), item.getShareUrl(), item.getTag());
            }
        }
    }

    /**
     * Same routing as reportRecommendAction, with the caller's listeners attached. When the item
     * is null or local, or its key is empty, no request is made and neither listener is called.
     */
    public static void reportRecommendActionAsync(VideoModel item, boolean isRecommend,
                                                  Response.Listener<String> successListener,
                                                  Response.ErrorListener errorListener) {
        if (item == null) {
            return;
        }

        if (item.getVideoType() != VideoType.LocalVideo) {
            if (isRecommend) {
                sendRecommendRequestAsync(item.getKey(), item.getShareUrl(), item.getTag(), successListener, errorListener);
            } else {
                sendCancelRecommendRequestAsync(item.getKey(), item.getShareUrl(), item.getTag(), successListener, errorListener);
            }
        }
    }

    /**
     * Posts a source log to sourceLogUrl. A failed request is saved as a type 5 row, which
     * flushCollectRecordsFromServer later resends to the same URL.
     */
    public static void sendSourceLogWithFallback(final String videoId, final String contentId, String recType, String digId,
                                                 int source, String oriId) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", contentId);
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        // oriRecType falls back to the raw recType when oriId is empty.
        params.put("oriRecType", TextUtils.isEmpty(oriId) ? recType : oriId);
        params.put("source", String.valueOf(source));
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.sourceLogUrl, params,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                        deliverModel.setData(new JSONObject(params).toString());
                        deliverModel.setType(5);
                        try {
                            deliverModel.save();
                        } catch (Exception ignore) {
                        }
                    }
                });
        RequestManager.getInstance().getReportQueue().add(req);
    }

    /**
     * Flattens the map into two parallel pipe-joined strings, posted to batchListUrl on the batch
     * queue as "list" (keys) and "clist" (values). Both strings come from one loop, so the n-th
     * key lines up with the n-th value in map iteration order. Example: entries a=1 and b=null
     * give list "a|b" and clist "1|".
     */
    public static void postBatch(Map<String, String> data, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // The empty check also keeps the substring calls below from getting -1 on an empty
        // builder.
        if (data == null || data.isEmpty()) {
            return;
        }
        StringBuilder keysBuilder = new StringBuilder();
        StringBuilder valuesBuilder = new StringBuilder();
        for (Map.Entry<String, String> item : data.entrySet()) {
            keysBuilder.append(item.getKey()).append("|");
            valuesBuilder.append(TextUtils.isEmpty(item.getValue()) ? "" : item.getValue()).append("|");
        }
        HashMap<String, String> requestParam = new HashMap<>();
        // substring drops the trailing "|" added after the last entry.
        requestParam.put("list", keysBuilder.toString().substring(0, keysBuilder.length() - 1));
        requestParam.put("clist", valuesBuilder.toString().substring(0, valuesBuilder.length() - 1));
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.batchListUrl, requestParam,
                successListener, errorListener);
        RequestManager.getInstance().getBatchQueue().add(req);
    }

    /**
     * Same encoding as postBatch, but posted to the caller's URL.
     */
    public static void postBatchList(String url, Map<String, String> data, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        if (data == null || data.isEmpty()) {
            return;
        }
        StringBuilder keysBuilder = new StringBuilder();
        StringBuilder valuesBuilder = new StringBuilder();
        for (Map.Entry<String, String> item : data.entrySet()) {
            keysBuilder.append(item.getKey()).append("|");
            valuesBuilder.append(TextUtils.isEmpty(item.getValue()) ? "" : item.getValue()).append("|");
        }
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("list", keysBuilder.toString().substring(0, keysBuilder.length() - 1));
        requestParam.put("clist", valuesBuilder.toString().substring(0, valuesBuilder.length() - 1));
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(url, requestParam,
                successListener, errorListener);
        RequestManager.getInstance().getBatchQueue().add(req);
    }

    /**
     * Has no listeners, so success and failure are both ignored and nothing is cached for retry.
     * The impressionId argument is sent as contentId; reportRecommendAction passes the share URL
     * there.
     */
    private static void sendRecommendRequest(String videoId, String impressionId, String recType) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", impressionId);
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.recommendUrl, params,
                null
                , null);
        RequestManager.getInstance().getReportQueue().add(req);

    }

    /**
     * Same form as sendRecommendRequest, with the caller's listeners attached.
     */
    private static void sendRecommendRequestAsync(String videoId, String impressionId, String recType, Response.Listener<String> successListener,
                                                  Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", impressionId);
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.recommendUrl, params,
                successListener
                , errorListener);
        RequestManager.getInstance().getReportQueue().add(req);
    }

    /**
     * Same form as sendRecommendRequest, posted to cancelRecommendUrl with no listeners.
     */
    private static void sendCancelRecommendRequest(String videoId, String impressionId, String recType) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", impressionId);
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.cancelRecommendUrl, params,
                null
                , null);
        RequestManager.getInstance().getReportQueue().add(req);
    }

    /**
     * Same form as sendCancelRecommendRequest, with the caller's listeners attached.
     */
    private static void sendCancelRecommendRequestAsync(String videoId, String impressionId, String recType, Response.Listener<String> successListener,
                                                        Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", impressionId);
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.cancelRecommendUrl, params,
                successListener, errorListener);
        RequestManager.getInstance().getReportQueue().add(req);
    }

    /**
     * Resends a cached type 5 row: the stored JSON is turned back into form params and posted to
     * sourceLogUrl. Only a successful response deletes the row whose id is deliverId. With no
     * error listener, a failed resend leaves the row for the next flush. Empty data, or data that
     * parses to an empty or null map, sends nothing and also leaves the row.
     */
    public static void flushCollectRecordsFromServer(String data, final int deliverId) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        Map<String, String> params = NumberFormatUtil.jsonToMap(data);
        if (params != null && !params.isEmpty()) {
            com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.sourceLogUrl, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // sent successfully, drop the cached record
                            SQLite.delete()
                                    .from(StatisticsDeliverModel.class)
                                    .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliverId)})
                                    .f();
                        }
                    }, null);
            RequestManager.getInstance().getReportQueue().add(req);
        }
    }

    /**
     * Same flow as flushCollectRecordsFromServer, but for type 1 watch-statistics rows, posted to
     * watchStatisticsUrl.
     */
    public static void flushCollectRecords(String data, final int deliverId) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        Map<String, String> params = NumberFormatUtil.jsonToMap(data);
        if (params != null && !params.isEmpty()) {
            com.android.volley.toolbox.ParamsStringRequest req = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.watchStatisticsUrl, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // sent successfully, drop the cached record
                            SQLite.delete()
                                    .from(StatisticsDeliverModel.class)
                                    .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliverId)})
                                    .f();
                        }
                    }, null);
            RequestManager.getInstance().getReportQueue().add(req);
        }
    }

    /**
     * Requires all three conditions: the kg_ts_cache_on setting (default false), AppHelper not
     * forbidding it, and DebugConfig allowing it.
     */
    public static boolean isTsCacheEnabled() {
        return SettingsManager.getInstance().getBoolean("kg_ts_cache_on", false)
                && !AppHelper.isTsCacheForbidden() && DebugConfig.isTsCacheAllowed();
    }

    /**
     * Returns the same value as isNotCached.
     */
    public static boolean isCacheDisabled() {
        return !AppHelper.isCacheEnabled();
    }

    /**
     * True only on API 16 or newer, when checkPhoneIsSupportTs is not -1 and
     * checkPhoneIsSupportTsTryTime is at most 3. Both settings default to 0, so a device with
     * neither stored passes.
     */
    public static boolean isTsSupported() {
        return Build.VERSION.SDK_INT >= 16
                && SettingsManager.getInstance().getInt("checkPhoneIsSupportTs", 0) != -1
                && SettingsManager.getInstance().getInt("checkPhoneIsSupportTsTryTime", 0) <= 3;
    }

    public static boolean isNotCached() {
        return !AppHelper.isCacheEnabled();
    }

    /**
     * The square player keeps its top padding.
     */
    public static boolean isSquareTopPaddingDisabled() {
        return false;
    }
}

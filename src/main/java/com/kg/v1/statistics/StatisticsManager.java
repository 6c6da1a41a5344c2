/*
 * Collects app and player analytics events and delivers them to a server. Most report methods
 * build a string map, pass it to AnalyticsHelper, and then call cacheEventAndUpload, which on a
 * ThreadManager worker turns the map plus an "eventId" key into JSON and saves it as an
 * AcosEventModel row. A dedicated HandlerThread wakes every 10 seconds, reads up to 30 of the
 * oldest rows, posts them as one JSON array, and deletes them up to the last row id only after an
 * "OK" reply. reportEventToServer is a second path that skips the table and posts one event
 * directly. Playback timing fields are shared mutable state: the on* player callbacks fill them,
 * and reportPlayStatistics reads and clears them. App enter and exit timestamps gate the start,
 * finish and exit reports so that repeated calls within one session do nothing.
 */
package com.kg.v1.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lanveto.player.localserver.LocalServerManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.cache.model.AcosEventColumns;
import com.mirovex.v1.cache.model.AcosEventModel;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AppHelper;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.share.ShareData;
import com.kg.v1.support.ToastUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {
    /**
     * Read once when the class loads, so changing the log level later does not switch these debug
     * branches.
     */
    private static final boolean DEBUG = Logger2.isDebugEnabled();
    /**
     * Set by onAppStart and cleared by reportAppStartFinish or resetTimes; zero means no
     * start-finish report is pending.
     */
    private long appStartTime;
    /**
     * Nonzero while a session is open: onAppEnter ignores calls while it is set, and reportAppExit
     * clears it after reporting.
     */
    private long appEnterTime;
    /**
     * The launch source from the last onAppStart, reused as "from" in app_start_finish.
     */
    private int launchFrom = 1;
    /**
     * Last exit type passed to reportAppExit; checkAppExit reports exit type 2 unless this equals
     * 1.
     */
    private int exitType;
    /**
     * Per-playback timing state follows. Instants come from System.currentTimeMillis, durations
     * are in milliseconds, and zero means "not measured yet"; resetStatistics clears all of them.
     */
    private long playStartTime;
    /**
     * Time from onPlayStart to the first onPlayPrepare. While it is still zero,
     * reportPlayStatistics drops the report for sources other than 24 and 25.
     */
    private long bufTime;
    private long videoViewStartTime;
    private long videoLoadDuration;
    /**
     * Load time measured after an auto retry; onPlayPrepare fills this instead of
     * videoLoadDuration when autoRetry is set.
     */
    private long videoViewLoadDuration2;
    private long startPlayTime;
    /**
     * Sum of the resume-to-pause segments; the segment still running is added only by
     * getPlayDurationNow.
     */
    private long playDuration;
    private long bufAllTime;
    private long bufStartTime;
    /**
     * Counts buffering starts; bufAllTime sums how long they lasted.
     */
    private int bufTimes;
    private long getUriDuration;
    private long getUriStartTime;
    /**
     * Survives resetStatistics; only reportPlayStatistics (for sources other than 24 and 25),
     * onAutoRetryPlay and setServerIp change it.
     */
    private String serverIp;
    /**
     * When positive, it replaces the video model's source in the play report; reportPlayStatistics
     * sets it back to 0 after each report.
     */
    private int mSource = 0;
    /**
     * Key of the video in the previous play report, sent as lastVideoId in the next one.
     */
    private String lastVideoId;
    /**
     * When nonzero, it replaces the error argument of reportPlayStatistics.
     */
    private int errorCode = 0;

    private int playMode = -1;

    /**
     * No method in this class reassigns it, so every impressionId guarded by it is added.
     */
    private boolean impressionEnabled = true;

    /**
     * -1 until setSourceType is called; this class only stores it and returns it.
     */
    private int sourceType = -1;

    public String extraParam;

    /**
     * Handler bound to the deliver thread's looper; every upload pass runs through it.
     */
    private DeliverHandler deliverHandler;

    /**
     * Upper bound on rows read and posted in one upload pass.
     */
    private final int batchSize = 30;
    private static final int MSG_WHAT_UPLOAD_DELIVER = 9;

    private ShareData shareInfo;

    /**
     * Set by onAutoRetryPlay and cleared by resetStatistics; it decides which load-duration field
     * onPlayPrepare fills.
     */
    private boolean autoRetry = false;

    /**
     * Starts the thread before asking for its looper, because HandlerThread.getLooper waits until
     * the started thread has prepared one. The first scheduleDeliver arms the upload loop, and
     * uploadPendingEvents keeps it alive by rescheduling on every path.
     */
    private StatisticsManager() {
        DeliverThread deliverThread = new DeliverThread();
        deliverThread.start();
        deliverHandler = new DeliverHandler(deliverThread.getLooper());
        scheduleDeliver();
    }

    /**
     * Clears the per-play timing fields and the shared PlaybackStats. serverIp, mSource and
     * lastVideoId are left alone, because they carry over between plays.
     */
    private void resetStatistics() {
        if (DEBUG) {
            Logger2.debug("Statistics", "reset statistics");
        }
        playStartTime = 0;
        bufTime = 0;

        getUriDuration = 0;
        videoViewStartTime = 0;
        getUriStartTime = 0;
        videoLoadDuration = 0;
        videoViewLoadDuration2 = 0;
        startPlayTime = 0;
        playDuration = 0;
        bufAllTime = 0;

        bufStartTime = 0;
        bufTimes = 0;

        errorCode = 0;

        autoRetry = false;
        PlaybackStats.getInstance().reset();
    }

    /**
     * Runs on the deliver thread. Every exit path calls scheduleDeliver, so one failure such as no
     * network, a query error or a failed post only delays the next attempt by 10 seconds.
     */
    private void uploadPendingEvents() {
        if (!NetWorkTypeUtils.isNetworkAvailable(AppContext.getContext())) {
            scheduleDeliver();
        } else {
            List<AcosEventModel> acosEventModels;
            try {
                // Ascending rowId order returns the oldest events first, and the limit caps one
                // pass at batchSize rows, so a large backlog drains 30 events every 10 seconds.
                acosEventModels = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(AcosEventModel.class).limit(batchSize).orderBy(AcosEventColumns
                        .rowIdColumn, true).queryList();
                if (acosEventModels == null) {
                    scheduleDeliver();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                scheduleDeliver();
                return;
            }

            if(DEBUG){
                Logger2.info("Statistics","acosUploadDeliver : "+acosEventModels.size());
            }

            if (acosEventModels.size() > 0) {
                // Because the rows are sorted ascending, the last element has the highest rowId in
                // the batch; it becomes the upper bound for the delete after a successful post.
                final int lastId = acosEventModels.get(acosEventModels.size() - 1).getRowId();
                if(DEBUG){
                    Logger2.info("Statistics","lastItemId : "+lastId);
                }

                final JSONArray jsonArray = new JSONArray();
                // Rows that are null, have empty JSON, or fail to parse are left out of the array.
                // They are still removed on success, because the delete goes by rowId rather than
                // by what was sent.
                for (AcosEventModel item : acosEventModels) {
                    if(item != null && !TextUtils.isEmpty(item.eventJson)){
                        try {
                            jsonArray.put(new JSONObject(item.eventJson));
                        } catch (Exception e) {
                            // 跳过无法解析的事件
                        }
                    }
                }

                // The whole batch goes out as one array in a single request. The rows stay in the
                // table until the success branch below deletes them.
                StatisticsDeliver.postEventsDefault(jsonArray, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (DEBUG) {
                            Logger2.warn("Statistics", " acosUploadDeliver : " + response);
                        }
                        // Only a body equal to "OK", ignoring case, counts as accepted; any other
                        // reply keeps the rows so they are sent again on the next pass.
                        if (!TextUtils.isEmpty(response) && response.toUpperCase().equals("OK")) {
                            // Example: rows 5 to 34 are fetched and lastId is 34. After "OK",
                            // every row with rowId up to 34 is deleted, while a row saved
                            // meanwhile as 35 stays for the next pass.
                            try {
                                // 删除已上报的事件
                                SQLite.delete(AcosEventModel.class)
                                        .where(AcosEventColumns.rowIdColumn.lessThanOrEq(lastId)).f();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Rescheduled whatever the reply was, so the next batch goes out 10
                        // seconds after this response arrives.
                        scheduleDeliver();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DEBUG) {
                            Logger2.warn("Statistics", " acosUploadDeliver onErrorResponse : " + error);
                        }
                        // A network or HTTP error leaves the rows in place, so the same batch is
                        // retried on the next pass.
                        scheduleDeliver();
                    }
                });
            } else {
                // Empty table: nothing to post, so only the next check is armed.
                scheduleDeliver();
            }
        }
    }

    /**
     * Removing any queued upload message first keeps at most one pending. Each call pushes the
     * next pass to 10 seconds after the latest call; for example, calls at 0 s and 4 s give one
     * pass at 14 s.
     */
    private void scheduleDeliver() {
        deliverHandler.removeMessages(MSG_WHAT_UPLOAD_DELIVER);
        deliverHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD_DELIVER, 10000L);
    }

    /**
     * The nested holder is initialized when getInstance first reads it, which starts the deliver
     * thread at that moment.
     */
    private static class InstanceHolder {
        static StatisticsManager instance = new StatisticsManager();
    }

    /**
     * Returns the holder's instance, building one under the class lock if the field is ever found
     * null.
     */
    public static StatisticsManager getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (StatisticsManager.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new StatisticsManager();
                }

            }
        }
        return InstanceHolder.instance;
    }

    /**
     * Records both timestamps at the same instant: appStartTime feeds reportAppStartFinish, and
     * appEnterTime feeds reportAppExit. app_start is cached for batch upload, and it is also
     * passed with the start time to StatisticsDeliver.reportAppStart.
     */
    private void onAppStart(int type) {
        launchFrom = type;
        appStartTime = System.currentTimeMillis();
        appEnterTime = appStartTime;

        // "app_start" // 启动，参数：来源
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("from", String.valueOf(type));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "app_start", params);
        cacheEventAndUpload("app_start", params);

        StatisticsDeliver.reportAppStart(launchFrom, appStartTime);
    }

    // 视频播放区域重试播放点击 video_retry_play_click 参数：页面来源
    public void reportVideoRetryPlayClick(int from) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(from));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "video_retry_play_click", params);
        cacheEventAndUpload("video_retry_play_click", params);
    }

    // app 退出，参数：退出类型，时长
    public void reportAppExit(int type, String encodePlayUrl, String pushByDotbarId) {
        if (appEnterTime == 0) {
            if (DEBUG) {
                Logger2.info("Statistics", "already exit app");
            }
            return;
        }
        exitType = type;
        long timeGap = System.currentTimeMillis() - appEnterTime;
        // A gap over 86,400,000 ms (24 hours) is discarded. appEnterTime stays set in that case,
        // although exitType has already been updated.
        if (timeGap > 86400000L) {
            return;
        }
        // Example: entered at T and exited at T + 90,000, so the exit is sent with a timeGap of
        // 90000 ms.
        if (DEBUG) {
            Logger2.debug("Statistics", "timeGap = " + timeGap + "; type = " + type);
        }
        StatisticsDeliver.reportAppExit(type, timeGap, encodePlayUrl, pushByDotbarId);
        // Clearing the enter time makes further exit calls do nothing until onAppEnter opens a new
        // session.
        appEnterTime = 0;
    }

    // favorite_click // 收藏，参数：来源
    public void reportFavoriteClick(int from, String videoId, String channelId, String contentId, boolean isUnFavorite, String impressionId, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(from));
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("op", isUnFavorite ? "1" : "-1");
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(impressionId) ? "" : impressionId);
        }
        params.put("source", String.valueOf(source));
        if (isFeedSource(source)) {
            params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "favorite_click", params);
        cacheEventAndUpload("favorite_click", params);
    }

    /**
     * Segments longer than 3,600,000 ms (one hour) are ignored, and nothing is stored when
     * AppHelper says page time should not be recorded.
     */
    public void addPageDisplayTime(long pageDisplayTime) {
        if (pageDisplayTime > 1000 * 60 * 60) {
            return;
        }
        if (!AppHelper.shouldRecordPageTime()) {
            return;
        }
        // Adds to a running total kept in settings; for example, a stored 5000 plus 2000 is saved
        // as 7000.
        long value = SettingsManager.getInstance().getLong("page_display_time", 0L);
        value += pageDisplayTime;
        SettingsManager.getInstance().putLong("page_display_time", value);
    }
    //blank_area_click_play  //参数：视频 ID，来源，impressionId，channelId

    public void reportBlankAreaClickPlay(VideoInfo videoInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoInfo.getVideoId()) ? "" : videoInfo.getVideoId());
        params.put("contentId", TextUtils.isEmpty(videoInfo.getContentId()) ? "" : videoInfo.getContentId());
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoInfo.getExtraA()) ? "" : videoInfo.getExtraA());
        }
        params.put("source", String.valueOf(videoInfo.getPosition()));
        if (isFeedSource(videoInfo.getPosition())) {
            params.put("channelId", TextUtils.isEmpty(videoInfo.getExtraB()) ? "0" : videoInfo.getExtraB());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "blank_area_click_play", params);
        cacheEventAndUpload("blank_area_click_play", params);
    }

    /**
     * 埋点参数：视频 ID，内容 ID，来源，impressionId，channelId，recType
     */
    public void reportCommentClick(VideoInfo videoInfo, String token, boolean isCommentTab) {
        // "comment_click" // 视频评论
        // "comment_detail_click" // 评论详情
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("videoId", TextUtils.isEmpty(videoInfo.getVideoId()) ? "" : videoInfo.getVideoId());
        params.put("contentId", TextUtils.isEmpty(videoInfo.getContentId()) ? "" : videoInfo.getContentId());


        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoInfo.getExtraA()) ? "" : videoInfo.getExtraA());
        }

        params.put("source", String.valueOf(videoInfo.getPosition()));

        if (isFeedSource(videoInfo.getPosition())) {
            params.put("channelId", TextUtils.isEmpty(videoInfo.getExtraB()) ? "0" : videoInfo.getExtraB());
        }

        // The event name depends on isCommentTab: comment_click for the comment tab,
        // comment_detail_click otherwise.
        if (isCommentTab) {
            AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "comment_click", params);
        } else {
            AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "comment_detail_click", params);
        }
        // recType is added only after the analytics call returns, and the cached event includes
        // it.
        params.put("recType", TextUtils.isEmpty(token) ? "" : token);
        if (isCommentTab) {
            cacheEventAndUpload("comment_click", params);
        } else {
            cacheEventAndUpload("comment_detail_click", params);
        }
    }

    //【events】 event_click_next_play
    //点击“下一集”按钮时打点
    public void reportNextPlayClick(VideoModel videoModel) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());

        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }

        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }

        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_click_next_play", params);
        cacheEventAndUpload("event_click_next_play", params);
    }

    //【events】 event_click_play
    //点击“播放”按钮打点
    public void reportPlayClick(VideoModel videoModel, int watchType) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());
        params.put("watchType", String.valueOf(watchType));

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_click_play", params);
        cacheEventAndUpload("event_click_play", params);
    }

    /**
     * Builds the summary for one finished playback from the PlaybackStats map and this manager's
     * timing fields, sends it through StatisticsDeliver.reportPlay, then clears the per-play
     * state. Call it once after the on* callbacks of that play; a null model is ignored.
     */
    public void reportPlayStatistics(VideoModel videoModel,
                                     int endDuration,
                                     int duration, int error, int retryCount,
                                     String sdkUri,
                                     int watchType,
                                     int decodeType) {
        if(videoModel == null){
            return;
        }
        // The map is taken before onPlayPrepare runs, so the PlaybackStats values are the ones
        // collected during the play.
        ArrayMap<String, Object> values = PlaybackStats.getInstance().toStatsMap();
        // Fills in any duration not yet measured, up to now, so a play that ended before the
        // player was ready still reports how long it had waited.
        onPlayPrepare();
        // After that fill-in, bufTime is zero only when onPlayStart was not called, the wait
        // exceeded the 10-minute cap, or no time passed. Such reports are dropped except for
        // sources 24 and 25, and this early return also skips the reset at the end.
        if (bufTime == 0 && videoModel.getProgress() != 24 && videoModel.getProgress() != 25) {
            if (DEBUG) {
                Logger2.info("Statistics", "----play-----", "ignore , data is dirty");
            }
            return;
        }
        values.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());

        if (isFeedSource(videoModel.getProgress())) {
            values.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        // Unlike the click events, an empty contentId is sent as "0" here.
        values.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "0" : videoModel.getShareUrl());

        if (impressionEnabled) {
            values.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        values.put("bufTime", bufTime);

        values.put("bufTimes", bufTimes);
        values.put("bufAllTime", bufAllTime);

        // Milliseconds are converted to whole seconds by truncation; for example, 12,900 ms is
        // sent as 12.
        values.put("playDuration", playDuration / 1000L);
        values.put("endDuration", endDuration);
        values.put("duration", duration);

        // Choosing the source: a positive mSource is used unless it is 2; when mSource is not
        // positive, the model's progress is used unless it is 2. For example, mSource 2 gives no
        // source key at all, and mSource 0 with progress 7 gives source 7.
        if (mSource > 0) {
            if (mSource != 2) {
                values.put("source", mSource);
            }
        } else {
            if (videoModel.getProgress() != 2) {
                values.put("source", videoModel.getProgress());
            }
        }

        values.put("lastVideoId", TextUtils.isEmpty(lastVideoId) ? "" : lastVideoId);
        // An errorCode stored through setErrorCode takes precedence over the error argument.
        if (errorCode != 0) {
            values.put("error", errorCode);
        } else {
            values.put("error", error);
        }
        values.put("requestUriDuration", getUriDuration);
        values.put("videoViewLoadDuration", videoLoadDuration);
        values.put("videoViewLoadDuration2", videoViewLoadDuration2);
        values.put("serverIp", TextUtils.isEmpty(serverIp) ? "" : serverIp);
        values.put("url", TextUtils.isEmpty(sdkUri) ? "" : sdkUri);

        // retryTimes is sent as text, while the other counters keep their numeric types in the
        // map.
        values.put("retryTimes", String.valueOf(retryCount));
        values.put("recType", TextUtils.isEmpty(videoModel.getTag()) ? "" : videoModel.getTag());
        values.put("watchType", watchType);
        values.put("decodeType", decodeType);

        StatisticsDeliver.reportPlay(values);

        // 本地服务有该视频的预加载统计时一并上报
        if (PlayerExtrasBusiness.isTsCacheEnabled()) {
            if (LocalServerManager.getInstance().getLocalServer() != null) {
                if (!TextUtils.isEmpty(videoModel.getKey())) {
                    String perloadJson = LocalServerManager.getInstance().getLocalServer().getStatisticsJsonbyVideoId(TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
                    if (Logger2.isDebugEnabled()) {
                        Logger2.verbose("Statistics", "perloadJson = " + perloadJson);
                    }
                    if (!TextUtils.isEmpty(perloadJson)) {
                        StatisticsDeliver.reportPreload(perloadJson);
                    }
                }
            }
        }

        // For sources 24 and 25 the server IP is kept for the next report; for other sources it is
        // cleared.
        if (videoModel.getProgress() != 24 && videoModel.getProgress() != 25) {
            serverIp = null;
        }
        // The order matters: mSource is cleared, this video becomes lastVideoId for the next
        // report, and then the timers reset.
        mSource = 0;
        lastVideoId = videoModel.getKey();
        resetStatistics();
    }

    /**
     * Stored only for getShareInfo; the report methods here take their ShareData as an argument
     * instead.
     */
    public void setShareInfo(ShareData shareData) {
        this.shareInfo = shareData;
    }

    /**
     * Maps ShareData fields directly; "from" is shareFrom, and "way" is the channel code the
     * caller passes.
     */
    public void reportShareClickWay(ShareData shareData, int way) {//播放器中点击分享，参数：来源，分享渠道
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(shareData.shareFrom));
        params.put("way", String.valueOf(way));

        params.put("videoId", TextUtils.isEmpty(shareData.videoId) ? "" : shareData.videoId);
        params.put("contentId", TextUtils.isEmpty(shareData.contentId) ? "" : shareData.contentId);
        params.put("source", String.valueOf(shareData.source));
        if (isFeedSource(shareData.source)) {
            params.put("channelId", TextUtils.isEmpty(shareData.channelId) ? "0" : shareData.channelId);
        }

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(shareData.impressionId) ? "" : shareData.impressionId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "share_click_way", params);
        cacheEventAndUpload("share_click_way", params);
    }

    //share_click_share_btn
    public void reportShareClickShareBtn(ShareData shareData, String token) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(shareData.shareFrom));
        if (!TextUtils.isEmpty(shareData.videoId)) {
            params.put("videoId", TextUtils.isEmpty(shareData.videoId) ? "" : shareData.videoId);
        }
        if (!TextUtils.isEmpty(shareData.contentId)) {
            params.put("contentId", TextUtils.isEmpty(shareData.contentId) ? "" : shareData.contentId);
        }
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(shareData.impressionId) ? "" : shareData.impressionId);
        }

        params.put("source", String.valueOf(shareData.source));
        if (isFeedSource(shareData.source)) {
            params.put("channelId", TextUtils.isEmpty(shareData.channelId) ? "0" : shareData.channelId);
        }

        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "share_click_share_btn", params);
        params.put("recType", TextUtils.isEmpty(token) ? "" : token);
        cacheEventAndUpload("share_click_share_btn", params);
    }

    //[events] event_video_cut
    public void reportVideoCut(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_video_cut", params);
        cacheEventAndUpload("event_video_cut", params);
    }

    //    event_play_10s videoId=xxx&source=xxx
    public void reportPlay10s(String videoId, int cacheType) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("source", String.valueOf(cacheType));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_play_10s", params);
        cacheEventAndUpload("event_play_10s", params);
    }

    // 上报指定事件，参数：errorMsg
    public void reportError(String eventName, String param) {
        Map<String, String> params = new HashMap<>();
        params.put("errorMsg", param);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), eventName, params);
        cacheEventAndUpload(eventName, params);
    }


    //in_player_detail_show_download_tip
    public void reportDownloadTipShow(String videoId, String videoTitle, String pageUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "in_player_detail_show_download_tip", params);
        cacheEventAndUpload("in_player_detail_show_download_tip", params);
    }

    //in_player_detail_click_no_download_tip
    public void reportNoDownloadTipClick(String videoId, String videoTitle, String pageUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "in_player_detail_click_no_download_tip", params);
        cacheEventAndUpload("in_player_detail_click_no_download_tip", params);

    }

    //in_player_detail_click_download_tip
    public void reportDownloadTipClick(String videoId, String videoTitle, String pageUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "in_player_detail_click_download_tip", params);
        cacheEventAndUpload("in_player_detail_click_download_tip", params);
    }

    //cate_list_dislike_video_event
//    视频不感兴趣事件
    public void reportDislikeVideo(String channelId, String videoId, String impressionId, String contentId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("contentId ", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("source ", "1");
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(impressionId) ? "" : impressionId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "cate_list_dislike_video_event", params);
        cacheEventAndUpload("cate_list_dislike_video_event", params);
    }

    //    play_video_ad_view
//    播放视频过程中广告展示时上报广告信息（adId、adType、source、channelId）
    public void reportVideoAdView(String videoId, String adId, String adType, String channelId, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("adId", adId);
        params.put("adType", adType);
        params.put("source ", String.valueOf(source));
        if (isFeedSource(source)) {
            params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "play_video_ad_view", params);
        cacheEventAndUpload("play_video_ad_view", params);
    }

    //event_clientshow
    public void reportClientShow(String videoId, String channelId, String contentId, String source, String impressionId, String expDuration, String recType) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("source", TextUtils.isEmpty(source) ? "" : source);
        params.put("exp_duration", expDuration);
        params.put("rectype", recType);
        if (!TextUtils.isEmpty(impressionId)) {
            params.put("impressionId", impressionId);
        }
        cacheEventAndUpload("event_clientshow", params);
    }

    // 记录事件并立即发送到服务器
    public void reportEventImmediately(String eventId, Map<String, String> params) {
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), eventId, params);
        reportEventToServer(eventId, params);
    }

    //follow_from_recommend
    public void reportFollowFromRecommend(List<User> users) {
        if (CollectionUtils.isEmpty(users)) {
            return;
        }
        int size = users.size();
        for (int i = 0; i < size; i++) {
            Map<String, String> params = new ArrayMap<>();
            params.put("uid", users.get(i).getUserId());
            AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "follow_from_recommend", params);
            cacheEventAndUpload("follow_from_recommend", params);
        }
    }

    //video_up / video_down
    public void reportVideoUpDown(boolean isUp, String from, String op, String videoId, String channelId, String impressionId, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", from);
        params.put("op", op);
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("source", String.valueOf(source));
        if (isFeedSource(source)) {
            params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        }
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(impressionId) ? "" : impressionId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), isUp ? "video_up" : "video_down", params);
        cacheEventAndUpload(isUp ? "video_up" : "video_down", params);
    }


    public int getSourceType() {
        return sourceType;
    }

    /**
     * Only stored; no report in this class reads it.
     */
    public void setPlayMode(int mode) {//设置播放器的播放模式
        this.playMode = mode;
    }

    /**
     * The analytics call carries no parameters; only the cached event carries recType.
     */
    public void reportPgcAreaClick(String token) {
        AnalyticsHelper.recordEvent(AppContext.getContext(), "pgc_area_click");
        Map<String, String> params = new ArrayMap<>();
        params.put("recType", TextUtils.isEmpty(token) ? "" : token);
        cacheEventAndUpload("pgc_area_click", params);
    }

    /**
     * Push events: each value is sent as text, straight to the server.
     */
    public void reportEvent(String eventId, HashMap<String, Object> data) {
        Map<String, String> params = new ArrayMap<String, String>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        reportEventImmediately(eventId, params);
    }

    /**
     * Posts a single event right away instead of queueing it. The body is one form field, "data",
     * holding the common request params as top-level keys plus an "event" array containing this
     * event.
     */
    public void reportEventToServer(final String eventId, final Map<String, String> params) {
        if (DebugConfig.isEventToastEnabled()) {
            ToastUtil.showToast(eventId + "," + (params != null ? params.toString() : "*"));
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Copies the params so that adding eventId does not change the caller's map.
                // Because eventId is put after putAll, it overrides any "eventId" key in params.
                final Map<String, String> paramsContent = new ArrayMap<String, String>();
                if (params != null) {
                    paramsContent.putAll(params);
                }
                paramsContent.put("eventId", eventId);
                JSONObject json = new JSONObject(paramsContent);
                JSONArray array = new JSONArray();
                array.put(json);

                if (array == null || array.length() == 0) {
                    return;
                }
                String url = ApiUrls.EVENT_URL;

                Map<String, String> common = RequestManager.getCommonParams();
                // The common request params become the top-level keys of the payload, next to
                // "event".
                final JSONObject result = new JSONObject(common);
                try {
                    result.put("event", array);
                } catch (JSONException e) {
                    return;
                }
                if (DEBUG) {
                    Logger2.debug("Statistics", "result = " + result);
                }
                final ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("data", result.toString());

                // A successful reply is only logged.
                com.android.volley.toolbox.ParamsStringRequest postRequest = new com.android.volley.toolbox.ParamsStringRequest(url, params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger2.debug("PushDev", "@@@" + response);
                    }
                }, new Response.ErrorListener() {
                    // On failure the event is sent once more with an "error" field: the HTTP
                    // status when there was a response, otherwise "unknow". The resend has no
                    // listeners, so its outcome is not observed.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.debug("PushDev", "@@@" + error);
                        String url = ApiUrls.EVENT_URL;

                        String errorValue = "unknow";
                        if (error != null && error.networkResponse != null) {
                            errorValue = "" + error.networkResponse.statusCode;
                        }
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        try {
                            // This changes the same result object, so the resent payload carries
                            // the error field; if the field cannot be added, the original payload
                            // is resent.
                            JSONArray tempArray = result.getJSONArray("event");
                            if (tempArray != null && tempArray.length() > 0) {
                                tempArray.getJSONObject(0).put("error", errorValue);
                            }
                        } catch (JSONException e) {
                            // 无法附加错误码时仍按原数据重发
                        }
                        params.put("data", result.toString());

                        com.android.volley.toolbox.ParamsStringRequest postRequest = new com.android.volley.toolbox.ParamsStringRequest(url, params, null, null);
                        // 30-second timeout and zero Volley retries, so each request is tried
                        // once.
                        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                        RequestManager.getInstance().getRequestQueue().add(postRequest);
                    }
                });
                // Same policy as the resend: one try of up to 30 seconds, and at most two requests
                // per event in total.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                RequestManager.getInstance().getRequestQueue().add(postRequest);
            }
        });
    }


    //search_click_btn
    public void reportSearchClick(String query, String from) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", from);
        params.put("query", query);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "search_click_btn", params);
        cacheEventAndUpload("search_click_btn", params);
    }

    //cate_load_data_empty
    public void reportLoadDataEmpty(String channelId, String value, String label, String source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        params.put("errorMsg", value);
        params.put("serverData", TextUtils.isEmpty(label) ? "" : label);
        params.put("domain", TextUtils.isEmpty(source) ? "" : source);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "cate_load_data_empty", params);
        cacheEventAndUpload("cate_load_data_empty", params);
    }

    //play_video_ad_click
//    播放视频过程中广告被点击时上报广告信息（adId、adType、source、channelId）
    public void reportVideoAdClick(String videoId, String adId, String adType, String channelId, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("adId", adId);
        params.put("adType", adType);
        params.put("source ", String.valueOf(source));
        if (isFeedSource(source)) {
            params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "play_video_ad_click", params);
        cacheEventAndUpload("play_video_ad_click", params);
    }

    //    event_repeat_play_10s videoId=xxx&source=xxx
    public void reportRepeatPlay10s(String videoId, int cacheType) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("source", String.valueOf(cacheType));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_repeat_play_10s", params);
        cacheEventAndUpload("event_repeat_play_10s", params);
    }

    //[events] event_click_previous_play
    //点击“上一集”按钮时打点
    public void reportPreviousPlayClick(VideoModel videoModel) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_click_previous_play", params);
        cacheEventAndUpload("event_click_previous_play", params);
    }

    /**
     * 说明：播放全屏时打点
     * 参数：来源，视频ID
     */
    public void reportFullscreenClick(VideoModel videoModel, int from) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("from", String.valueOf(from));
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());

        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "fullscreen_click", params);
        cacheEventAndUpload("fullscreen_click", params);

    }

    //share_success_way
    public void reportShareSuccessWay(ShareData shareData, int way) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(shareData.shareFrom));
        params.put("way", String.valueOf(way));
        params.put("videoId", TextUtils.isEmpty(shareData.videoId) ? "" : shareData.videoId);
        params.put("source", String.valueOf(shareData.source));
        if (isFeedSource(shareData.source)) {
            params.put("channelId", TextUtils.isEmpty(shareData.channelId) ? "0" : shareData.channelId);
        }
        params.put("contentId", TextUtils.isEmpty(shareData.contentId) ? "" : shareData.contentId);
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(shareData.impressionId) ? "" : shareData.impressionId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "share_success_way", params);
        cacheEventAndUpload("share_success_way", params);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public ShareData getShareInfo() {
        return shareInfo;
    }

    /**
     * An empty channelId is sent as "0".
     */
    public void reportCateListVisit(String channelId) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "cate_list_visit", params);
        cacheEventAndUpload("cate_list_visit", params);
    }

    // 事件写入本地数据库，由投递线程批量上报
    public void cacheEventAndUpload(final String eventId, final Map<String, String> params) {
        if (DebugConfig.isEventToastEnabled()) {
            ToastUtil.showToast(eventId + "," + (params != null ? params.toString() : "*"));
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // params is read later on the worker, so callers should not change the map after
                // this call. eventId is put last and overrides any same-named key.
                final Map<String, String> paramsContent = new ArrayMap<String, String>();
                if (params != null) {
                    paramsContent.putAll(params);
                }
                paramsContent.put("eventId", eventId);
                JSONObject result = new JSONObject(paramsContent);
                AcosEventModel acosEventModel = new AcosEventModel();
                acosEventModel.eventJson = result.toString();
                acosEventModel.save();
            }
        });
    }

    // "play_video_ad_close"
    public void reportVideoAdClose(String videoId, String adId, String adType, String channelId, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("adId", adId);
        params.put("adType", adType);
        params.put("source ", String.valueOf(source));
        if (isFeedSource(source)) {
            params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "play_video_ad_close", params);
        cacheEventAndUpload("play_video_ad_close", params);
    }

    /**
     * 本地 Push 当前通知展示 local_push_show_notify
     */
    public void reportLocalPushShow(String targetTime, String message) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("time", "" + System.currentTimeMillis());
        params.put("text", targetTime);
        params.put("click", message);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "local_push_show_notify", params);
        cacheEventAndUpload("local_push_show_notify", params);
    }

    /**
     * cacheType is sent under "source".
     */
    public void reportClientShow10s(String videoId, int cacheType) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("source", String.valueOf(cacheType));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "event_clientshow_10s", params);
        cacheEventAndUpload("event_clientshow_10s", params);
    }

    //download_tip_in_player_click
    //播放器中的下载提示框被点击时打点
    public void reportDownloadTipInPlayerClick(VideoModel videoModel) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "download_tip_in_player_click", params);
        cacheEventAndUpload("download_tip_in_player_click", params);
    }

    /**
     * 说明：点击“暂停”时打点
     * 参数：来源
     */
    public void reportPauseClick(VideoModel videoModel, int from) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("from", String.valueOf(from));
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "0" : videoModel.getShareUrl());

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "user_click_pause_play", params);
        cacheEventAndUpload("user_click_pause_play", params);

    }

    /**
     * 本地 Push 通知点击 local_push_click_notify
     */
    public void reportLocalPushClick() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("time", "" + System.currentTimeMillis());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "local_push_click_notify", params);
        cacheEventAndUpload("local_push_click_notify", params);
    }

    /**
     * An empty channelId is sent as "0".
     */
    public void reportRefreshAuto(String channelId) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_auto", params);
        cacheEventAndUpload("refresh_auto", params);
    }

    //startup_ad_view
    public void reportStartupAdView(String adId, String adType) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("adId", adId);
        params.put("adType", adType);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "startup_ad_view", params);
        cacheEventAndUpload("startup_ad_view", params);
    }

    //comment_post
    public void reportCommentPost(String videoId, String contentId, String userId) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "comment_post", params);
        cacheEventAndUpload("comment_post", params);
    }

    //add_download_video
    public void reportAddDownloadVideo(String videoId, int type) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("from", String.valueOf(type));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "add_download_video", params);
        cacheEventAndUpload("add_download_video", params);
    }

//    download_tip_in_player_show
//    播放器中的下载提示框显示时打点

    public void reportDownloadTipShowInPlayer(VideoModel videoModel) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "download_tip_in_player_show", params);
        cacheEventAndUpload("download_tip_in_player_show", params);
    }

    //    统计广告点击，参数：跳转类型
    public void reportAdClick(int jumpType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("jumpType", String.valueOf(jumpType));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "ad_click_event", params);
        cacheEventAndUpload("ad_click_event", params);
    }

    //app_upgrade_dialog_show_event
    public void reportAppUpgradeDialogShow() {
        AnalyticsHelper.recordEvent(AppContext.getContext(), "app_upgrade_dialog_show_event");
        reportEventNoParams("app_upgrade_dialog_show_event");
    }

    //refresh_by_pull_down
//    下拉刷新
    public void reportRefreshPullDown(String channelId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_by_pull_down", params);
        cacheEventAndUpload("refresh_by_pull_down", params);
    }

    //startup_ad_click
    public void reportStartupAdClick(String adId, String adType) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("adId", adId);
        params.put("adType", adType);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "startup_ad_click", params);
        cacheEventAndUpload("startup_ad_click", params);
    }

    //cate_load_data_fail
    public void reportLoadDataFail(String channelId, String data, String domain) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        params.put("errorMsg", data);
        params.put("domain", TextUtils.isEmpty(domain) ? "" : domain);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "cate_load_data_fail", params);
        cacheEventAndUpload("cate_load_data_fail", params);
    }

    /**
     * The caller chooses the event name; the only parameter is the source.
     */
    public void reportSourceEvent(String eventName, int source) {
        Map<String, String> params = new ArrayMap<>();
        params.put("source", String.valueOf(source));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), eventName, params);
        cacheEventAndUpload(eventName, params);
    }

    //[events] statistics_play
    public void reportStatisticsPlay(VideoModel videoModel) {
        if (videoModel.getVideoType() == VideoType.FriendVideo) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());

        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }

        AnalyticsHelper.recordEventValue(AppContext.getContext(), "statistics_play",
                params, (int) (StatisticsManager.getInstance().getPlayDuration() / 1000));

        cacheEventAndUpload("statistics_play", params);
    }

    /**
     * The login method code is sent under "from".
     */
    public void reportLoginWay(int from) {//登录方式，参数:登录方式
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(from));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "login_way", params);
        cacheEventAndUpload("login_way", params);
    }

    //login_click
    public void reportLoginClick() {
        AnalyticsHelper.recordEvent(AppContext.getContext(), "login_click");
        reportEventNoParams("login_click");
    }

    /**
     * The selected tab index is sent as text.
     */
    public void reportIndexTabVisit(int selectTab) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("selectTab", selectTab + "");
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "index_new_style_tab_visit", params);
        cacheEventAndUpload("index_new_style_tab_visit", params);
    }

    //comment_show
    public void reportCommentShow(VideoModel videoModel) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "" : videoModel.getShareUrl());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "comment_show", params);
        cacheEventAndUpload("comment_show", params);
    }

    //refresh_by_home_top_tab
//    点击首页顶部 tab 刷新
    public void reportRefreshHomeTop(String channelId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_by_home_top_tab", params);
        cacheEventAndUpload("refresh_by_home_top_tab", params);
    }

    /**
     * Cached only, without the AnalyticsHelper call.
     */
    public void cacheSourceEvent(String eventId, int source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", String.valueOf(source));
        cacheEventAndUpload(eventId, params);
    }

    //startup_ad_close
    public void reportStartupAdClose(String adId, String adType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("adId", adId);
        params.put("adType", adType);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "startup_ad_close", params);
        cacheEventAndUpload("startup_ad_close", params);
    }

    //download_video_status
    public void reportDownloadVideoStatus(String videoId, String videoTitle, String errorCode) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
        params.put("errorCode", errorCode);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "download_video_status", params);
        cacheEventAndUpload("download_video_status", params);
    }


    /**
     * Analytics gets the bare event, and the cached row holds only the eventId.
     */
    public void reportLogin() {//登录
        AnalyticsHelper.recordEvent(AppContext.getContext(), "login");
        reportEventNoParams("login");
    }

    /**
     * Reports the exit with no play url and no push id, subject to the same session and 24-hour
     * checks.
     */
    public void onAppExitType(int type) {
        reportAppExit(type, null, null);
    }

    //视频播放区域重试播放展示 video_retry_play_show，参数：视频 id，来源
    public void reportVideoRetryPlayShow(VideoModel videoModel) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        params.put("source", String.valueOf(videoModel.getProgress()));
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "0" : videoModel.getShareUrl());
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "video_retry_play_show", params);
        cacheEventAndUpload("video_retry_play_show", params);
    }

    /**
     * An empty channelId is sent as "0".
     */
    public void reportRefreshBottomTab(String channelId) {//点击首页底部 tab 刷新
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_by_home_bottom_tab", params);
        cacheEventAndUpload("refresh_by_home_bottom_tab", params);
    }

    /**
     * Records the channel and the domain that loaded successfully.
     */
    public void reportCateLoadSuccess(String channelId, String domain) {
        if (Logger2.isDebugEnabled()) {
            Logger2.verbose("Statistics", "onCateLoadDataSuccessEvent channelId = " + channelId);
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        params.put("domain", TextUtils.isEmpty(domain) ? "" : domain);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "cate_load_data_success", params);
        cacheEventAndUpload("cate_load_data_success", params);
    }

    /**
     * Analytics gets the bare event, and the cached row holds only the eventId.
     */
    public void reportLogout() { //登出
        AnalyticsHelper.recordEvent(AppContext.getContext(), "logout");
        reportEventNoParams("logout");
    }

    /**
     * Only the first enter of a session starts the timers and sends app_start; later calls are
     * ignored until reportAppExit or resetTimes clears appEnterTime.
     */
    public void onAppEnter(int type) {
        if (appEnterTime != 0) {
            if (DEBUG) {
                Logger2.info("Statistics", "already enter app");
            }
            return;
        }
        onAppStart(type);
    }

    //video_retry_share_show
    public void reportVideoRetryShareShow(VideoModel videoModel) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        params.put("source", String.valueOf(videoModel.getProgress()));
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "0" : videoModel.getShareUrl());
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "video_retry_share_show", params);
        cacheEventAndUpload("video_retry_share_show", params);
    }

    //refresh_by_pull_up single_channel_id
    public void reportRefreshPullUp(String channelId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_by_pull_up", params);
        cacheEventAndUpload("refresh_by_pull_up", params);
    }

    //main_tab_changed // 主 tab 切换 params:  tab:切换到的主 tab 名称， duration: 在上个 tab 页面停留时长
    public void reportMainTabChanged(String change, String dur) {
        Map<String, String> params = new ArrayMap<>();
        params.put("tab", change);
        params.put("duration", dur);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "main_tab_changed", params);
        cacheEventAndUpload("main_tab_changed", params);
    }

    /**
     * "app_start_finish" // 启动完成，参数：来源，耗时
     */
    public void reportAppStartFinish() {
        if (appStartTime == 0) {
            if (DEBUG) {
                Logger2.info("Statistics", "not enter app");
            }
            return;
        }
        long timeGap = System.currentTimeMillis() - appStartTime;
        if (timeGap > 86400000L) {
            return;
        }
        if (DEBUG) {
            Logger2.debug("Statistics", "timeGap = " + timeGap + "; type = " + launchFrom);
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("from", String.valueOf(launchFrom));
        params.put("spend", String.valueOf(timeGap));
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "app_start_finish", params);
        cacheEventAndUpload("app_start_finish", params);
        appStartTime = 0;
    }

    //refresh_by_last_tip single_channel_id
    public void reportRefreshLastTip(String channelId) {
        if (Logger2.isDebugEnabled()) {
            Logger2.verbose("Statistics", "onClickLastUpdateTipRefreshEvent channelId = " + channelId);
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("channelId", TextUtils.isEmpty(channelId) ? "0" : channelId);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "refresh_by_last_tip", params);
        cacheEventAndUpload("refresh_by_last_tip", params);
    }

    //download_tip_click_after_play
    public void reportDownloadTipClickAfterPlay(VideoModel videoModel) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "download_tip_click_after_play", params);
        cacheEventAndUpload("download_tip_click_after_play", params);
    }

    /**
     * Only sources 1 and 11 count; many reports add channelId only for these.
     */
    public boolean isFeedSource(int source) {
        return 1 == source || 11 == source;
    }

    /**
     * Because reportAppExit ignores calls after an exit was already reported, this sends nothing
     * once the session has closed.
     */
    public void checkAppExit() {
        if (exitType != 1) {
            onAppExitType(2);
        }
    }

    /**
     * For code -457 it also runs onPlayPrepare at once, so the uri, load and buffer durations are
     * measured up to this call.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        if (this.errorCode == -457) {
            onPlayPrepare();
        }
    }

    //download_tip_show_after_play
    public void reportDownloadTipShowAfterPlay(VideoModel videoModel) {
        Map<String, String> params = new ArrayMap<>();
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "download_tip_show_after_play", params);
        cacheEventAndUpload("download_tip_show_after_play", params);

    }

    /**
     * The followed user's id is sent as "uid".
     */
    public void reportFollowFromUHome(String UHomeUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", UHomeUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "follow_from_u_home", params);
        cacheEventAndUpload("follow_from_u_home", params);
    }

    /**
     * Closes the session silently: no exit is reported, pending start-finish and exit reports do
     * nothing, and the next onAppEnter starts over.
     */
    public void resetTimes() {
        appEnterTime = 0;
        appStartTime = 0;
    }

    /**
     * 悬浮窗播放上报 float_window_play
     */
    public void reportFloatWindowPlay(VideoModel videoModel) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("source", String.valueOf(videoModel.getProgress()));
        params.put("videoId", TextUtils.isEmpty(videoModel.getKey()) ? "" : videoModel.getKey());
        if (isFeedSource(videoModel.getProgress())) {
            params.put("channelId", TextUtils.isEmpty(videoModel.getReferer()) ? "0" : videoModel.getReferer());
        }
        params.put("contentId", TextUtils.isEmpty(videoModel.getShareUrl()) ? "0" : videoModel.getShareUrl());
        if (impressionEnabled) {
            params.put("impressionId", TextUtils.isEmpty(videoModel.getPageUrl()) ? "" : videoModel.getPageUrl());
        }
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "float_window_play", params);
        cacheEventAndUpload("float_window_play", params);
    }

    /**
     * The unfollowed user's id is sent as "uid".
     */
    public void reportUnfollowFromUHome(String followUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", followUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "unfollow_from_u_home", params);
        cacheEventAndUpload("unfollow_from_u_home", params);
    }


    public String getServerIp() {
        return serverIp;
    }

    //follow_from_more
    public void reportFollowFromMore(String recUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", recUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "follow_from_more", params);
        cacheEventAndUpload("follow_from_more", params);
    }

    public int getSource() {
        return mSource;
    }

    //unfollow_from_more
    public void reportUnfollowFromMore(String recUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", recUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "unfollow_from_more", params);
        cacheEventAndUpload("unfollow_from_more", params);
    }

    public String getLastVideoId() {
        return lastVideoId;
    }

    //follow_from_p_more
    public void reportFollowFromPMore(String parentUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", parentUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "follow_from_p_more", params);
        cacheEventAndUpload("follow_from_p_more", params);

    }

    //【os】自动重试
    public void onAutoRetryPlay() { // 重置 videoLoadDuration 与 videoViewStartTime
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step auto retry start play");
        }
        errorCode = 0;
        serverIp = null;

        autoRetry = true;

        // The first attempt is measured only if onPlayPrepare had not already measured it; a wait
        // over 600,000 ms (10 minutes) is stored as 0.
        if (videoLoadDuration == 0 && videoViewStartTime > 0) {
            videoLoadDuration = System.currentTimeMillis() - videoViewStartTime;
            if (videoLoadDuration > 1000 * 60 * 10) {
                videoLoadDuration = 0;
            }
        }

        videoViewStartTime = System.currentTimeMillis();
    }

    // unfollow_from_p_more
    public void reportUnfollowFromPMore(String parentUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", parentUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "unfollow_from_p_more", params);
        cacheEventAndUpload("unfollow_from_p_more", params);
    }

    public int getErrorCode() {
        return errorCode;
    }

    // unfollow_from_followed
    public void reportUnfollowFromFollowed(String followedUid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", followedUid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "unfollow_from_followed", params);
        cacheEventAndUpload("unfollow_from_followed", params);
    }

    //【os】视频启动准备播放
    public void onPlayStart() {
        resetStatistics();
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step start play");
        }
        playStartTime = System.currentTimeMillis();
    }

    //follow_from_detail
    public void reportFollowFromDetail(String uid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", uid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "follow_from_detail", params);
        cacheEventAndUpload("follow_from_detail", params);
    }

    //【os】请求 url 开始
    public void onGetUriStart() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step start get uri");
        }
        getUriStartTime = System.currentTimeMillis();
    }

    // unfollow_from_detail
    public void reportUnfollowFromDetail(String uid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", uid);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "unfollow_from_detail", params);
        cacheEventAndUpload("unfollow_from_detail", params);
    }

    //【os】请求 url 完成
    public void onGetUriFinish() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step start get uri finish");
        }
        if (getUriStartTime > 0) {
            getUriDuration = System.currentTimeMillis() - getUriStartTime;
            if (getUriDuration > 1000 * 60 * 10) {
                getUriDuration = 0;
            }
        }
    }

    /**
     * The clicked tab position is sent as "tab".
     */
    public void reportMainTabClick(String position) {
        Map<String, String> params = new ArrayMap<>();
        params.put("tab", position);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "main_tab_click", params);
        cacheEventAndUpload("main_tab_click", params);
    }

    // clear_cache
    public void reportClearCache(String from) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", from);
        AnalyticsHelper.recordEventWithParams(AppContext.getContext(), "clear_cache", params);
        cacheEventAndUpload("clear_cache", params);
    }

    //【os】将 URI 给 videoView
    public void onSetUriToVideoView() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step set uri to video view");
        }
        videoViewStartTime = System.currentTimeMillis();
    }

    /**
     * Analytics gets the bare event, and the cached row holds only the eventId.
     */
    public void reportSimpleEvent(String eventId) {
        AnalyticsHelper.recordEvent(AppContext.getContext(), eventId);
        reportEventNoParams(eventId);
    }

    //【os】播放器就绪
    public void onPlayPrepare() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step play on prepare, maybe pretend");
        }
        if (getUriDuration == 0 && getUriStartTime > 0) {
            getUriDuration = System.currentTimeMillis() - getUriStartTime;
            if (getUriDuration > 1000 * 60 * 10) {
                getUriDuration = 0;
            }
        }
        // After an auto retry the load time goes into the second field, so the first attempt's
        // value is kept.
        if(autoRetry){
            if (videoViewLoadDuration2 == 0 && videoViewStartTime > 0) {
                videoViewLoadDuration2 = System.currentTimeMillis() - videoViewStartTime;
                if (videoViewLoadDuration2 > 1000 * 60 * 10) {
                    videoViewLoadDuration2 = 0;
                }
            }
        }else{
            if (videoLoadDuration == 0 && videoViewStartTime > 0) {
                videoLoadDuration = System.currentTimeMillis() - videoViewStartTime;
                if (videoLoadDuration > 1000 * 60 * 10) {
                    videoLoadDuration = 0;
                }
            }
        }

        if (bufTime == 0 && playStartTime > 0) {
            bufTime = System.currentTimeMillis() - playStartTime;
            if (bufTime > 1000 * 60 * 10) {
                bufTime = 0;
            }
        }
    }

    /**
     * With null params, the cached JSON holds only the eventId.
     */
    public void reportEventNoParams(String eventId) {
        cacheEventAndUpload(eventId, null);
    }

    //【os】视频暂停
    public void onPlayPause() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step play on pause startPlayTime = " + startPlayTime);
        }

        if (startPlayTime > 0) {
            long duration = System.currentTimeMillis() - startPlayTime;
            if ((duration) <= 1000 * 60 * 60 * 10) {
                playDuration += (duration);
            }
            startPlayTime = 0;
        }
    }

    /**
     * true counts a stall and stamps its start; false adds the elapsed time if a stall had
     * started, dropping anything over 7,200,000 ms (2 hours). Two true calls in a row count twice,
     * and the second restarts the stamp.
     */
    public void onBufferingChanged(boolean buffing) {
        if (buffing) {
            bufTimes++;
            bufStartTime = System.currentTimeMillis();
        } else {
            if (bufStartTime > 0) {
                long duration = System.currentTimeMillis() - bufStartTime;
                if ((duration) <= 1000 * 60 * 60 * 2) {
                    bufAllTime += (duration);
                }
                bufStartTime = 0;
            }
        }
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    //【os】视频继续
    public void onPlayResume() {
        if (DEBUG) {
            Logger2.debug("Statistics", "----play-----", "step play on play startPlayTime = " + startPlayTime);
        }
        startPlayTime = System.currentTimeMillis();
    }

    /**
     * Includes the running segment without changing any state. For example, playDuration 30,000
     * with a segment running for 5,000 ms returns 35000; the result is never negative.
     */
    public long getPlayDurationNow() {
        long duration = playDuration;
        if (startPlayTime > 0) {
            long curDuration = System.currentTimeMillis() - startPlayTime;
            if ((curDuration) <= 1000 * 60 * 60 * 10) {
                duration += (curDuration);
            }
        }

        return duration >= 0 ? duration : 0;
    }

    /**
     * Named thread whose looper runs every upload pass, so passes are started one after another
     * and never overlap.
     */
    private class DeliverThread extends HandlerThread {
        public DeliverThread() {
            super("kg-deliver");
        }
    }

    /**
     * Handles only the upload message; any other message id is ignored.
     */
    private class DeliverHandler extends Handler {
        public DeliverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_UPLOAD_DELIVER: {
                    uploadPendingEvents();
                    break;
                }
            }
        }
    }

    /**
     * Negative totals, which can appear if the clock moves back, are reported as 0.
     */
    public long getPlayDuration() {
        return playDuration >= 0 ? playDuration : 0;
    }

    /**
     * Negative values are reported as 0, as in getPlayDuration.
     */
    public long getBufTime() {
        return bufTime >= 0 ? bufTime : 0;
    }
}

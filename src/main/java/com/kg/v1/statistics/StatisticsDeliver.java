/*
 * Sends analytics records to fixed server endpoints with Volley. Each record is a JSON object that
 * merges the caller's fields with the shared request parameters, posted as one form field named
 * data. While appExiting is true, play, exit and preload reports are saved to the
 * StatisticsDeliverModel table instead of being sent. Start, play, exit and preload reports are
 * also saved there when the post fails, tagged with a type code (3 start, 4 exit, 2 play, 6
 * preload). The sendCached methods later repost a saved row's text and delete that row by id once
 * the server answers. Host failures reach reportError through ErrorCallback after
 * registerErrorListener installs it.
 */
package com.kg.v1.statistics;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.android.volley.toolbox.HostManager;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.cache.model.StatisticsDeliverModel;
import com.mirovex.v1.cache.model.StatisticsDeliverModelProperties;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.card.CardItem;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NetWorkTypeUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDeliver {

    /**
     * Read once when the class loads. Later changes to the logger's debug mode do not affect
     * logging in buildPayload or postEvents, unlike methods that call Logger2.isDebug() each time.
     */
    private static final boolean debugEnabled = Logger2.isDebug();
    private static ErrorCallback errorListener;
    /**
     * Set from outside this class. While it is true, reportAppExit, reportPlay and reportPreload
     * save their record to the database and return without making any network request.
     */
    public static boolean appExiting = false;

    /**
     * Creates the callback only once but hands it to HostManager on every call, so calling this
     * again just reinstalls the same object.
     */
    public static void registerErrorListener() {
        if (errorListener == null) {
            errorListener = new ErrorCallback();
        }
        HostManager.getInstance().setFailureListener(errorListener);
    }

    /**
     * Unlike the exit, play and preload reports, this one ignores appExiting and always tries the
     * network first. It falls back to a type 3 row only from the error callback.
     */
    public static void reportAppStart(int startType, long startAt) {
        ArrayMap<String, Object> payload = new ArrayMap<String, Object>();
        payload.put("startType", startType);
        payload.put("startAt", startAt);

        final JSONObject result = buildPayload(payload);

        if (result == null) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", result.toString());
        // No success listener is given. The error listener captures the JSON that was already
        // built, so sendCachedStartup can resend exactly that text later.
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.START_URL, params,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                        deliverModel.setData(result.toString());
                        deliverModel.setType(3);

                        // Save failures are swallowed, so a record that can neither be sent nor
                        // saved is lost without notice.
                        try {
                            deliverModel.save();

                        } catch (Exception e) {
                        }

                    }
                }, 256);
        // The shared tag lets every request from this class be found or cancelled together through
        // the Volley request queue.
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * exitAt is read from the clock here, not taken from a parameter. tab and duration are added
     * only when non-null, and extend is sent under the key duration.
     */
    public static void reportAppExit(int exitType, long exitTime, String tabId, String extend) {
        ArrayMap<String, Object> payload = new ArrayMap<String, Object>();
        payload.put("exitType", exitType);
        payload.put("exitAt", System.currentTimeMillis());
        payload.put("exitTime", exitTime);
        if (tabId != null) {
            payload.put("tab", tabId);
        }
        if (extend != null) {
            payload.put("duration", extend);
        }
        final JSONObject result = buildPayload(payload);

        if (result == null) {
            return;
        }

        if(Logger2.isDebug()) {
            Logger2.info("StatisticsDeliver","exit app,should cache deliver data to database AppExit = "+appExiting);
        }
        // While exiting, the record goes straight to a type 4 row for sendCachedExit to resend,
        // and no request is queued.
        if(appExiting){
            StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
            deliverModel.setData(result.toString());
            deliverModel.setType(4);

            try {
                deliverModel.save();

            } catch (Exception e) {
            }

            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", result.toString());
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.EXIT_URL, params,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                        deliverModel.setData(result.toString());
                        deliverModel.setType(4);

                        try {
                            deliverModel.save();

                        } catch (Exception e) {
                        }

                    }
                }, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    public static void applyStatus(VideoInfo model, int videoListState) {
        if (model != null) {
            model.setPosition(videoListState);
        }
    }

    /**
     * Checks the card's sources in order and uses only the first one present: its VideoInfo, then
     * the video wrapped by getVideo(), then the Moment list. The list branch passes the fixed
     * value 25 rather than videoListState.
     */
    public static void applyCardStatus(CardItem item, int videoListState) {
        if (item != null) {
            if (item.getVideoInfo() != null) {
                applyStatus(item.getVideoInfo(), videoListState);

            } else if (item.getVideo() != null) {
                applyStatus(item.getVideo().getVideo(), videoListState);

            } else if (item.getVideoList() != null && !item.getVideoList().isEmpty()) {
                applyModelList(item.getVideoList(), 25);
            }
        }
    }

    public static void applyCardStatusList(List<CardItem> list, int videoListState) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (CardItem item : list) {
            applyCardStatus(item, videoListState);
        }
    }

    /**
     * The caller's map is changed in place, because buildPayload adds the common parameters into
     * it.
     */
    public static void reportPlay(Map<String, Object> playStatisticsData) {
        final JSONObject result = buildPayload(playStatisticsData);

        if (result == null) {
            return;
        }

        if (Logger2.isDebug()) {
            Logger2.info("StatisticsDeliver","exit app,should cache deliver data to database play = "+appExiting);
        }
        // While exiting, the record is stored as a type 2 row for sendCachedPlay and is not
        // posted.
        if(appExiting){
            StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
            deliverModel.setData(result.toString());
            deliverModel.setType(2);

            try {
                deliverModel.save();

            } catch (Exception e) {
            }

            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", result.toString());
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.PLAY_URL, params,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                        deliverModel.setData(result.toString());
                        deliverModel.setType(2);

                        try {
                            deliverModel.save();

                        } catch (Exception e) {
                        }

                    }
                }, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * 视频预加载上报
     */
    public static void reportPreload(String extra) {

        final JSONObject result = buildPayload(null);

        if (result == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Joins two JSON object texts into one. It drops the closing brace of the common object,
        // adds a comma, then appends extra without its first character. For example, {"a":"1"} and
        // {"b":2} become {"a":"1","b":2}. extra must be non-null, or substring throws
        // NullPointerException.
        builder.append(result.toString().substring(0, result.toString().length() - 1));
        builder.append(",");
        builder.append(extra.substring(1));
        final String resultStr = builder.toString();
        if (Logger2.isDebug()) {
            Logger2.debug("StatisticsDeliver", "sendPlayStatistics4Preload = " + resultStr);
            Logger2.info("StatisticsDeliver","exit app,should cache deliver data to database preload = "+appExiting);
        }
        // The stored and failure-path records take resultStr, the same text the post sends.
        if(appExiting){
            StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
            deliverModel.setData(resultStr);
            deliverModel.setType(6);

            try {
                deliverModel.save();

            } catch (Exception e) {
            }

            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", resultStr);
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.PRELOAD_URL, params,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StatisticsDeliverModel deliverModel = new StatisticsDeliverModel();
                        deliverModel.setData(resultStr);
                        deliverModel.setType(6);

                        try {
                            deliverModel.save();

                        } catch (Exception e) {
                        }

                    }
                }, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * Has no listeners and no database fallback, so a failed send is dropped. reportVideoError
     * below behaves the same way.
     */
    public static void reportError(String url, String domain, int errorCode, String error) {
        ArrayMap<String, Object> payload = new ArrayMap<String, Object>();
        payload.put("url", url);
        payload.put("domain", domain);
        payload.put("errorCode", errorCode);
        payload.put("error", error);

        JSONObject result = buildPayload(payload);

        if (result == null) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", result.toString());
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.ERROR_URL, params,
                null,
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    public static void reportVideoError(String videoId, String url, int errorCode, String serverIp) {
        // Sends nothing when either the video id or the url is null or empty; serverIp may be
        // null.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(url)) {
            return;
        }
        ArrayMap<String, Object> payload = new ArrayMap<String, Object>();
        payload.put("videoId", videoId);
        payload.put("url", url);
        payload.put("errorCode", errorCode);
        payload.put("serverip", serverIp);

        JSONObject result = buildPayload(payload);

        if (result == null) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", result.toString());
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.VIDEO_ERROR_URL, params,
                null,
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * A null or empty events array, or a failure to add it to the JSON, calls errorListener with a
     * null error instead of sending, so that listener must accept null. The body is the common
     * parameters plus an event key holding the array.
     */
    public static void postEvents(String url, JSONArray events,
                                  Response.Listener<String> responseLister, Response.ErrorListener errorListener) {
        if (events == null || events.length() == 0 ) {
            if(errorListener != null) errorListener.onErrorResponse(null);
            return;
        }
        Map<String, String> commonParam = RequestManager.getCommonParams();
        JSONObject token = new JSONObject(commonParam);
        try {
            token.put("event", events);
        } catch (JSONException e) {
            e.printStackTrace();
            if(errorListener != null) errorListener.onErrorResponse(null);
            return ;
        }

        if (debugEnabled) {
            Logger2.verbose("StatisticsDeliver", "result = " + token);
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", token.toString());
        ParamsStringRequest listener = new ParamsStringRequest(url, params,
                responseLister,
                errorListener, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    public static void postEventsDefault(JSONArray events,
                                         Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        postEvents(ApiUrls.EVENT_URL, events, responseListener, errorListener);
    }

    private static void applyModelList(List<Moment> list, int videoListState) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Moment model : list) {
            applyStatus(model.getVideo(), videoListState);
        }
    }

    /**
     * Merges the common parameters into extraParams itself. A common key replaces a caller key of
     * the same name, and the caller's map keeps the added entries. With a null map the result
     * holds only the common parameters. Always returns a newly built JSONObject.
     */
    private static JSONObject buildPayload(Map<String, Object> extraParams) {
        Map<String, String> commonParam = RequestManager.getCommonParams();

        JSONObject result;
        if (extraParams != null) {
            extraParams.putAll(commonParam);

            result = new JSONObject(extraParams);
        } else {
            result = new JSONObject(commonParam);
        }

        if (debugEnabled) {
            logMap(extraParams);
        }

        if (debugEnabled) {
            Logger2.verbose("StatisticsDeliver", "result = " + result);
        }

        return result;
    }

    /**
     * Logs one line per entry; a null or empty map logs nothing.
     */
    private static void logMap(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Logger2.verbose("StatisticsDeliver", entry.getKey() + " = " + entry.getValue());
        }
    }

    /**
     * deliver_id is the row's id column value. The row is deleted only in the success listener, so
     * a failed resend leaves it stored for another attempt. Empty data returns early without
     * touching the row.
     */
    public static void sendCachedPlay(String data, final int deliver_id) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", data);
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.PLAY_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SQLite.delete().from(StatisticsDeliverModel.class)
                                .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliver_id)}).f();
                    }
                },
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * Posts data to the preload endpoint as given, with no emptiness check, and deletes the row on
     * success in the same way as sendCachedPlay.
     */
    public static void sendCachedPreload(String data, final int deliver_id) {
        if (Logger2.isDebug()) {
            Logger2.debug("StatisticsDeliver", "sendPlayStatisticsPreloadFromDB = " + data);
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", data);
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.PRELOAD_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SQLite.delete().from(StatisticsDeliverModel.class)
                                .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliver_id)}).f();
                    }
                },
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * Resends a type 4 exit row, deleting it only after a successful response.
     */
    public static void sendCachedExit(String data, final int deliver_id) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", data);
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.EXIT_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SQLite.delete().from(StatisticsDeliverModel.class)
                                .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliver_id)}).f();
                    }
                },
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * Resends a type 3 start row, deleting it only after a successful response.
     */
    public static void sendCachedStartup(String data, final int deliver_id) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("data", data);
        ParamsStringRequest listener = new ParamsStringRequest(ApiUrls.START_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SQLite.delete().from(StatisticsDeliverModel.class)
                                .where(new SQLCondition[]{StatisticsDeliverModelProperties.idColumn.eq(deliver_id)}).f();
                    }
                },
                null, 256);
        listener.setTag("StatisticsDeliver");
        RequestManager.getInstance().getRequestQueue().add(listener);
    }

    /**
     * Receives HostManager failures once registerErrorListener has installed it.
     */
    private static class ErrorCallback implements HostManager.FailureListener {

        @Override
        public void onFailure(String host, String url, int responseCode, String response) {
            // A failure without both a host and a url is ignored.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
                return;
            }

            // Failures seen while the network is off are not reported.
            if (NetWorkTypeUtils.getNetworkStatus(AppContext.getContext()) == NetWorkTypeUtils.NetworkStatus.OFF) {
                return;
            }

            reportError(url, host, responseCode, response);
        }
    }
}

/*
 * Fetches the app's remote settings from the background request queue and copies them into
 * SettingsManager and several other components, including a native library update check, the
 * session id, the uid and the local cache server. requestConfig uses a lock and a three-state
 * status to queue one Volley request, and ConfigResponseListener sends both replies and errors to
 * parseConfigResponse. A reply with code A0000 and a data object counts as success, which blocks
 * later requests. Any other outcome returns the status to Init, and RetryHandler then re-runs
 * requestConfig on the main looper after 5, 10 and 15 seconds before giving up.
 */
package com.kg.v1.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanveto.player.localserver.LocalServerManager;
import com.mirovex.nativelib.SoManager;
import com.mirovex.v1.app.AppContext;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.SettingsManager;

import com.android.volley.VolleyError;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SilentGlobalConfiguration {
    private final String tag = "SilentGlobalConfiguration";
    /**
     * Init allows a request, Requesting marks one in flight and Success blocks all further
     * requests; parseConfigResponse moves it out of Requesting.
     */
    private InitConfigureStatus configureStatus = InitConfigureStatus.Init;
    /**
     * Consecutive failures, used both as the retry limit counter and as the delay multiplier.
     */
    private int retryCount = 0;
    private final int maxRetryCount = 3;
    /**
     * Held only around the Init check and the switch to Requesting, so two threads calling
     * requestConfig together cannot both send.
     */
    private ReentrantLock configLock = new ReentrantLock();

    private Handler retryHandler = new RetryHandler();

    private SilentGlobalConfiguration() {

    }

    /**
     * The holder's static initializer already builds the instance when InstanceHolder loads; the
     * locked null check creates one only if that field is null.
     */
    public static SilentGlobalConfiguration getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (SilentGlobalConfiguration.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new SilentGlobalConfiguration();
                }
            }
        }
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static SilentGlobalConfiguration instance = new SilentGlobalConfiguration();
    }

    private enum InitConfigureStatus {
        Init,
        Requesting,
        Success;
    }

    /**
     * Uses the main looper, so a scheduled retry always calls requestConfig on the main thread.
     */
    private static class RetryHandler extends Handler {
        RetryHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 15 is the retry id shared with parseConfigResponse and requestConfig.
            if (msg.what == 15) {
                getInstance().requestConfig();
            }
        }
    }

    private class ConfigResponseListener implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "onErrorResponse, " + error.getMessage());
            }
            // A null response cannot reach the point where isSuccess is set, so the error is
            // handled like a malformed reply and schedules a retry.
            parseConfigResponse(null);
        }

        @Override
        public void onResponse(String response) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "onResponse, result = " + response);
            }
            parseConfigResponse(response);
        }
    }


    private void parseConfigResponse(String response) {
        boolean isSuccess = false;
        try {
            // A non-object reply fails the cast, and the outer catch turns that, or any later
            // exception outside the inner try, into a failure.
            JSONObject dataJson = (JSONObject) new JSONTokener(response).nextValue();
            String code = dataJson.optString("code");
            // Read before the code is checked, so even a reply with an error code can record the
            // initial time.
            long clientInitTime = dataJson.optLong("time", -1);
            // Only the first reply stores initTime; a stored value other than -1 is never
            // overwritten. A reply without "time" stores -1, which leaves the next reply free to
            // store one.
            if (SettingsManager.getInstance().getLong("initTime", -1L) == -1) {
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug("Push", "client init time=" + clientInitTime);
                }
                SettingsManager.getInstance().putLong("initTime", clientInitTime);
            }
            if (Logger2.isDebugEnabled()) {
                Logger2.debug("Push", "client update config time=" + clientInitTime);
            }
            // From here, an exception before isSuccess is set, such as a missing data object,
            // fails the whole attempt, though settings already written stay written.
            if ("A0000".equals(code)) {
                JSONObject dataJson1 = dataJson.getJSONObject("data");
                if (Logger2.isDebugEnabled()) {
                    Logger2.info(tag, "client " + dataJson1.toString());
                }
                // An empty or missing key leaves the stored value unchanged rather than clearing
                // it.
                JSONObject abTestJson = dataJson1.optJSONObject("abtest");
                if (abTestJson != null) {
                    String abTestStr = abTestJson.optString("key");
                    if (!TextUtils.isEmpty(abTestStr)) {
                        SettingsManager.getInstance().putString("LanmeZaAbTestkey", abTestStr);
                    }
                }

                //分享接口链接
                JSONObject dataJson11 = dataJson1.optJSONObject("share");
                // Each share link is stored only when non-empty, so one may update while the other
                // keeps its old value.
                if (dataJson11 != null) {
                    String videoUri = dataJson11.optString("video");
                    if (!TextUtils.isEmpty(videoUri)) {
                        SettingsManager.getInstance().putString("lanmeZaShareVideoUri", videoUri);
                    }
                    String uri = dataJson11.optString("user");
                    if (!TextUtils.isEmpty(uri)) {
                        SettingsManager.getInstance().putString("lanmeZaShareUserUri", uri);
                    }
                }
                //log发送地址
                JSONObject dataJson12 = dataJson1.optJSONObject("log");
                if (dataJson12 != null) {
                    // The whole log object is stored as its JSON text for later parsing.
                    SettingsManager.getInstance().putString("KgDeliverPostionArray", dataJson12.toString());
                }
                //播放超时
                JSONObject dataJson13 = dataJson1.optJSONObject("play");
                if (dataJson13 != null) {
                    JSONObject dataJson3GTimeout = dataJson13.optJSONObject("timeout");
                    if (dataJson3GTimeout != null) {
                        JSONObject dataJsonTime3Gout = dataJson3GTimeout.optJSONObject("3g");
                        if (dataJsonTime3Gout != null) {
                            // optInt yields 0 for a missing key, so an incomplete 3g block writes
                            // 0 for that timeout.
                            int timeout3GOfConnect = dataJsonTime3Gout.optInt("connect");
                            int timeout3GOfReader = dataJsonTime3Gout.optInt("read");
                            int timeout3GOfPlayer = dataJsonTime3Gout.optInt("splay");
                            dataJsonTime3Gout.optInt("api");
                            SettingsManager.getInstance().putInt("time_out_3g_connect", timeout3GOfConnect);
                            SettingsManager.getInstance().putInt("time_out_3g_read", timeout3GOfReader);
                            SettingsManager.getInstance().putInt("video_view_time_out_3g", timeout3GOfPlayer);
                        }

                        JSONObject dataJsonTimeOutWift = dataJson3GTimeout.optJSONObject("wifi");
                        if (dataJsonTimeOutWift != null) {
                            // Missing wifi keys likewise store 0.
                            int timeOutWifiOfConnect = dataJsonTimeOutWift.optInt("connect");
                            int timeOutWifiOfReader = dataJsonTimeOutWift.optInt("read");
                            int timeOutWifiOfPlayer = dataJsonTimeOutWift.optInt("splay");
                            dataJsonTimeOutWift.optInt("api");
                            SettingsManager.getInstance().putInt("time_out_wifi_connect", timeOutWifiOfConnect);
                            SettingsManager.getInstance().putInt("time_out_wifi_read", timeOutWifiOfReader);
                            SettingsManager.getInstance().putInt("video_view_out_wifi", timeOutWifiOfPlayer);
                        }
                    }
                    //连播
                    JSONObject playNextJson = dataJson13.optJSONObject("next");
                    if (playNextJson != null) {
                        // Only 1 turns playing next on; a missing key reads as 0 and stores false.
                        int value = playNextJson.optInt("enable");
                        Logger2.warn(tag, " dealWithData playNextJson : " + value);
                        SettingsManager.getInstance().putBoolean("kg_play_next_enable", value == 1 ? true : false);
                    }
                }

                //so库
                JSONObject dataJson2 = dataJson1.optJSONObject("so");
                if (dataJson2 != null) {
                    JSONObject dataJsonCpuVersion = null;
                    // arm64 is preferred when the device supports it, and arm32 is used when the
                    // device does not or when the arm64 entry is missing.
                    if (SoManager.getInstance().isArm64Supported()) {
                        dataJsonCpuVersion = dataJson2.optJSONObject("arm64");
                    }
                    if (dataJsonCpuVersion == null) {
                        dataJsonCpuVersion = dataJson2.optJSONObject("arm32");
                    }
                    if (dataJsonCpuVersion != null) {
                        // A missing version is passed on as -1 and a missing url as an empty
                        // string; SoManager decides whether to update.
                        int newVersion = dataJsonCpuVersion.optInt("version", -1);
                        String newUrl = dataJsonCpuVersion.optString("url");
                        SoManager.getInstance().checkUpdate(newVersion, newUrl);
                    }
                }

                //当天消息间隔获取时间
                JSONObject dataJson3 = dataJson1.optJSONObject("message");
                if (dataJson3 != null) {
                    JSONObject localJson = dataJson3.optJSONObject("local");
                    if (localJson != null) {
                        // Stored as given, in whatever unit the server sends; a missing interval
                        // stores 0.
                        long time = localJson.optLong("interval");
                        SettingsManager.getInstance().putLong("kg_get_local_message_time_interval", time);
                    }
                }

                JSONObject codeObject = dataJson1.optJSONObject("codec");

                if (codeObject != null) {
                    // Each decoder type defaults to 2 when its key is absent but the codec object
                    // is present.
                    int mp4 = codeObject.optInt("mp4", 2);
                    int m3u8 = codeObject.optInt("m3u8", 2);
                    SettingsManager.getInstance().putInt("mediaDecodeTypeForMp4", mp4);
                    SettingsManager.getInstance().putInt("mediaDecodeTypeForM3U8", m3u8);
                }
                // An empty sessionId or uid leaves the current value in place.
                String sessionIdStr = dataJson1.optString("sessionId");
                if (!TextUtils.isEmpty(sessionIdStr)) {
                    AppUtil.setSessionId(sessionIdStr);
                }
                String uidStr = dataJson1.optString("uid");
                if (!TextUtils.isEmpty(uidStr)) {
                    com.android.volley.toolbox.ServerValues.getInstance().put("uid", uidStr);
                }

                // Set before the optional block below, so from here the attempt counts as a
                // success even if those settings fail.
                isSuccess = true;

                // Errors in the settings below are logged but do not fail the configuration
                try {
                    JSONObject basicJson = dataJson1.optJSONObject("basic");
                    if (basicJson != null) {
                        String aboutUsUrl = basicJson.optString("about");
                        SettingsManager.getInstance().putString("kg_about_us_h5_addr", aboutUsUrl);
                    }

                    JSONObject feedCommentJson = dataJson1.optJSONObject("feedComment");
                    if (feedCommentJson != null) {
                        int show = feedCommentJson.optInt("show");
                        SettingsManager.getInstance().putInt("kg_feed_comment_show", show);
                    } else {
                        SettingsManager.getInstance().putInt("kg_feed_comment_show", 0);
                    }

                    JSONObject performatJson = dataJson1.optJSONObject("perload");
                    if (performatJson != null) {
                        int dlTaskOfWifi = performatJson.optInt("dl_task");
                        SettingsManager.getInstance().putInt("kg_ts_dl_task", dlTaskOfWifi);

                        int kgTsPerTaskOfWifi = performatJson.optInt("ts_per_task");
                        SettingsManager.getInstance().putInt("kg_ts_per_task", kgTsPerTaskOfWifi);

                        int kgTsCurTaskOfWifi = performatJson.optInt("cur_task_dl_ts");
                        SettingsManager.getInstance().putInt("kg_ts_cur_task_dl", kgTsCurTaskOfWifi);

                        int concurrentTasks = performatJson.optInt("concurrent_tasks");
                        SettingsManager.getInstance().putInt("kg_ts_concurrent_tasks", concurrentTasks);

                        int DlTaskOfCellular = performatJson.optInt("cellular_dl_task");
                        SettingsManager.getInstance().putInt("kg_ts_cellular_dl_task", DlTaskOfCellular);

                        int kgTsPerTaskOfCellular = performatJson.optInt("cellular_ts_per_task");
                        SettingsManager.getInstance().putInt("kg_ts_cellular_per_task", kgTsPerTaskOfCellular);

                        int kgTsCurTaskOfCellular = performatJson.optInt("cellular_cur_task_dl_ts");
                        SettingsManager.getInstance().putInt("kg_ts_cellular_cur_task_dl", kgTsCurTaskOfCellular);

                        int tsCachEnable = performatJson.optInt("cache_on");
                        if (Logger2.isDebugEnabled()) {
                            Logger2.debug(tag, "cache_on = " + tsCachEnable);
                        }
                        // Only 1 enables the cache; any other value, including a missing key,
                        // stores false.
                        if (tsCachEnable == 1) {
                            SettingsManager.getInstance().putBoolean("kg_ts_cache_on", true);
                            if (PlayerExtrasBusiness.isTsCacheEnabled()) {
                                // The local server is started on its own thread so the parse,
                                // which may run on the main thread, is not blocked; it starts only
                                // if PlayerExtrasBusiness also reports the cache enabled.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalServerManager.getInstance().start(AppContext.getContext());
                                    }
                                }).start();
                            }
                        } else {
                            SettingsManager.getInstance().putBoolean("kg_ts_cache_on", false);
                        }
                    }

                    JSONObject tpSdkJson = dataJson1.optJSONObject("tpSdk");
                    if (Logger2.isDebugEnabled()) {
                        Logger2.info(tag, "tpSdkJson : " + tpSdkJson);
                    }
                    if (tpSdkJson != null) {
                        JSONObject pushSdkJson = tpSdkJson.optJSONObject("push");
                        if (pushSdkJson != null) {
                            // Every push and login flag is stored as its raw int, with 0 for a
                            // missing key.
                            int umeng = pushSdkJson.optInt("umeng");
                            SettingsManager.getInstance().putInt("kg_umeng_push_open", umeng);

                            int xiaomi = pushSdkJson.optInt("xiaomi");
                            SettingsManager.getInstance().putInt("kg_xiaomi_push_open", xiaomi);

                            int baidu = pushSdkJson.optInt("baidu");
                            SettingsManager.getInstance().putInt("kg_baidu_push_open", baidu);

                            int hongmeng = pushSdkJson.optInt("huawei");
                            SettingsManager.getInstance().putInt("kg_huawei_push_open", hongmeng);

                            int getui = pushSdkJson.optInt("getui");
                            SettingsManager.getInstance().putInt("kg_getui_push_open", getui);

                        }

                        JSONObject loginSdkJson = tpSdkJson.optJSONObject("login");
                        if (loginSdkJson != null) {
                            int wechat = loginSdkJson.optInt("wechat");
                            SettingsManager.getInstance().putInt("kg_wechat_open", wechat);

                            int qq = loginSdkJson.optInt("qq");
                            SettingsManager.getInstance().putInt("kg_qq_open", qq);

                            int weiBo = loginSdkJson.optInt("weibo");
                            SettingsManager.getInstance().putInt("kg_sina_open", weiBo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init, not Requesting, on failure so that the retry or any later caller can send again.
        this.configureStatus = isSuccess ? InitConfigureStatus.Success : InitConfigureStatus.Init;
        if (isSuccess) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "init silent global configure success");
            }
            this.retryCount = 0;
        } else {
            // Up to three retries follow the first failure: the first waits 5 seconds, the second
            // 10 and the third 15, and the next failure resets the counter without scheduling.
            if (retryCount < maxRetryCount) {
                ++retryCount;

                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(tag, "init silent global configure fail try " + retryCount);
                }

                // Clearing first ensures only one retry message waits at a time.
                retryHandler.removeMessages(15);
                retryHandler.sendEmptyMessageDelayed(15, retryCount * 5 * 1000);
            } else {
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(tag, "init silent global configure fail, no try more");
                }
                this.retryCount = 0;
            }
        }
    }

    public void requestConfig() {
        if (Logger2.isDebugEnabled()) {
            Logger2.debug(tag, "mInitConfigureStatus = " + configureStatus);
        }
        // Without a network, no request is queued and no retry is scheduled here.
        if (!PlayerExtrasBusiness.checkNetworkAvailable(false)) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "network not avaliable");
            }
        } else if (InitConfigureStatus.Success != configureStatus) {
            configLock.lock();
            // A status of Requesting means a reply is pending, so this call sends nothing.
            if (InitConfigureStatus.Init == configureStatus) {
                configureStatus = InitConfigureStatus.Requesting;
                // Any retry still waiting is dropped, because this request replaces it.
                retryHandler.removeMessages(15);

                // Uses the background queue and cancels queued requests with the same tag, so at
                // most one config request from this class stays queued.
                com.android.volley.RequestQueue requestQueue = RequestManager.getInstance().getBackgroundRequestQueue();
                requestQueue.cancelAll(tag);

                ConfigResponseListener listener = new ConfigResponseListener();
                com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.CONFIG_URL, null, listener, listener);
                request.setTag(tag);
                requestQueue.add(request);
            }
            configLock.unlock();
        }
    }
}

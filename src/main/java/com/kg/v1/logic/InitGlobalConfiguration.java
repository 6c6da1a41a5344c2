/*
 * Fetches a server configuration and passes the API and log host lists it contains to HostManager.
 * requestConfig uses a lock and a three-state status to queue one Volley string request.
 * ConfigResponseListener sends both replies and errors to parseConfigResponse. That method stores
 * the joined hosts when the code is A0000 and then marks the status Success. On failure the status
 * drops back to Init, and RetryHandler calls requestConfig again after a growing delay, at most
 * three times in a row.
 */
package com.kg.v1.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InitGlobalConfiguration {
    private final String tag = "InitGlobalConfiguration";
    /**
     * Goes Init to Requesting in requestConfig, then to Success or back to Init in
     * parseConfigResponse; only Init lets a new request start, and Success blocks every later one.
     */
    private InitConfigureStatus configureStatus = InitConfigureStatus.Init;
    /**
     * Consecutive failures since the last success or give-up; it scales the retry delay and is
     * reset to 0 on success or once the limit is reached.
     */
    private int retryCount = 0;
    private final int maxRetryCount = 3;
    /**
     * Makes the Init check and the switch to Requesting a single step, so callers racing into
     * requestConfig queue only one request.
     */
    private ReentrantLock configLock = new ReentrantLock();

    private Handler retryHandler = new RetryHandler();

    private InitGlobalConfiguration() {

    }

    /**
     * InstanceHolder's static field creates the instance when that class is first loaded; the
     * locked double check builds one only if the field is null.
     */
    public static InitGlobalConfiguration getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (InitGlobalConfiguration.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new InitGlobalConfiguration();
                }
            }
        }
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static InitGlobalConfiguration instance = new InitGlobalConfiguration();
    }

    private enum InitConfigureStatus {
        Init,
        Requesting,
        Success;
    }

    /**
     * Bound to the main looper, so a retry runs requestConfig on the main thread whichever thread
     * scheduled it.
     */
    private static class RetryHandler extends Handler {
        RetryHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 15 is the id that parseConfigResponse posts and requestConfig removes; other ids are
            // ignored.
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
            // Passing null can never succeed, because isSuccess is set only after a parsed object
            // reports code A0000, so a network error takes the same retry path as a bad reply.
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
            // A reply that is not a JSON object fails the cast; this and any other exception below
            // is caught and counted as a failure.
            JSONObject dataJson = (JSONObject) new JSONTokener(response).nextValue();
            String code = dataJson.optString("code");
            if (TextUtils.equals(code, "A0000")) {
                JSONObject data = dataJson.getJSONObject("data");

                JSONArray apiJsonArray = data.optJSONArray("kg-api");
                if (apiJsonArray != null && apiJsonArray.length() > 0) {
                    // Elements are joined with semicolons, so ["a.com","b.com"] becomes
                    // "a.com;b.com"; a missing or empty array leaves the current hosts untouched.
                    StringBuilder builder = new StringBuilder();
                    int length = apiJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        builder.append(apiJsonArray.get(i));
                        if (i < length - 1) {
                            builder.append(";");
                        }
                    }
                    com.android.volley.toolbox.HostManager.getInstance().setApiHosts(builder.toString());
                }

                JSONArray logJsonArray = data.optJSONArray("kg-log");
                if (logJsonArray != null && logJsonArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    int length = logJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        builder.append(logJsonArray.get(i));
                        if (i < length - 1) {
                            builder.append(";");
                        }
                    }
                    com.android.volley.toolbox.HostManager.getInstance().setLogHosts(builder.toString());
                }

                // Success needs only the A0000 code and a data object; either host list may be
                // absent.
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.configureStatus = isSuccess ? InitConfigureStatus.Success : InitConfigureStatus.Init;
        if (isSuccess) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "init dns global configure success");
            }
            this.retryCount = 0;
        } else {
            // The delay grows linearly: failures one, two and three wait 5, 10 and 15 seconds, and
            // a fourth failure in a row stops retrying and resets the counter, so a later
            // requestConfig earns three fresh retries.
            if (retryCount < maxRetryCount) {
                ++retryCount;

                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(tag, "init dns global configure fail try " + retryCount);
                }

                // Removing first keeps at most one retry message pending.
                retryHandler.removeMessages(15);
                retryHandler.sendEmptyMessageDelayed(15, retryCount * 5 * 1000);
            } else {
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(tag, "init dns global configure fail, no try more");
                }
                this.retryCount = 0;
            }
        }
    }

    public void requestConfig() {
        if (Logger2.isDebugEnabled()) {
            Logger2.debug(tag, "mInitConfigureStatus = " + configureStatus);
        }
        // With no network nothing is sent and no retry is scheduled, so only another caller can
        // try again.
        if (!PlayerExtrasBusiness.checkNetworkAvailable(false)) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(tag, "network not avaliable");
            }
        } else if (InitConfigureStatus.Success != configureStatus) {
            configLock.lock();
            // Requesting means a reply is still outstanding, so nothing new is sent until
            // parseConfigResponse settles the status.
            if (InitConfigureStatus.Init == configureStatus) {
                configureStatus = InitConfigureStatus.Requesting;
                // A retry still waiting is dropped, since this request takes its place.
                retryHandler.removeMessages(15);

                com.android.volley.RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
                // Removes earlier requests with this tag from the queue before the new one is
                // added.
                requestQueue.cancelAll(tag);

                ConfigResponseListener listener = new ConfigResponseListener();
                // The host comes from the videoapp.server system property, with a default when it
                // is unset, and one listener object serves as both the success and the error
                // callback.
                com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
                        "http://" + System.getProperty("videoapp.server", "init.config.example") + "/v1/app/config.json", null, listener, listener);
                request.setTag(tag);
                requestQueue.add(request);
            }
            configLock.unlock();
        }
    }
}

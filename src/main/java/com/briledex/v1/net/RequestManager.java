/*
 * Owns five lazily created Volley request queues, each with its own disk cache directory and
 * thread count, and builds the common parameters sent with requests. init decides which context
 * the queues use; each getter creates and starts its queue on first use. All queue access is
 * synchronized on the shared instance.
 */
package com.briledex.v1.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ServerValues;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求队列：页面请求、列表数据、后台配置、统计上报和批量上报各用一个队列，互不阻塞
 */
public class RequestManager {

    private static final RequestManager instance = new RequestManager();
    /**
     * Zero until setScreenSize runs, which keeps the screen fields out of the common params.
     */
    private static int screenMinSide;
    private static int screenMaxSide;

    private Context context;
    private RequestQueue requestQueue;
    private RequestQueue dataRequestQueue;
    private RequestQueue backgroundRequestQueue;
    private RequestQueue reportQueue;
    private RequestQueue batchQueue;

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * The queues keep their cache under this context's cache directory; without this call they
     * take AppContext's context. A new Application starts new queues.
     */
    public synchronized void init(Context context) {
        // Compares the application contexts by identity, so calling init again with the same
        // Application keeps the running queues.
        if (this.context == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        // Stopping before nulling lets the old queues' threads end; the getters then build fresh
        // queues under the new context's cache directory.
        for (RequestQueue queue : new RequestQueue[]{requestQueue, dataRequestQueue, backgroundRequestQueue,
                reportQueue, batchQueue}) {
            if (queue != null) {
                queue.stop();
            }
        }
        requestQueue = dataRequestQueue = backgroundRequestQueue = reportQueue = batchQueue = null;
    }

    private RequestQueue newQueue(String name, int threads) {
        if (context == null) {
            // Falls back when init was never called; the fallback is remembered, so a later init
            // with another Application still restarts the queues.
            context = AppContext.getContext();
        }
        // The name gives each queue its own cache directory, such as volley-request, so the caches
        // don't mix.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley-" + name)),
                new BasicNetwork(new HurlStack()), threads);
        queue.start();
        return queue;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = newQueue("request", 4);
        }
        return requestQueue;
    }

    public synchronized RequestQueue getDataRequestQueue() {
        if (dataRequestQueue == null) {
            dataRequestQueue = newQueue("data", 4);
        }
        return dataRequestQueue;
    }

    public synchronized RequestQueue getBackgroundRequestQueue() {
        if (backgroundRequestQueue == null) {
            // Background and batch queues get one network thread, so their requests go out one at
            // a time; report gets two, request and data four.
            backgroundRequestQueue = newQueue("background", 1);
        }
        return backgroundRequestQueue;
    }

    public synchronized RequestQueue getReportQueue() {
        if (reportQueue == null) {
            reportQueue = newQueue("report", 2);
        }
        return reportQueue;
    }

    public synchronized RequestQueue getBatchQueue() {
        if (batchQueue == null) {
            batchQueue = newQueue("batch", 1);
        }
        return batchQueue;
    }

    public static void setScreenSize(int minSide, int maxSide) {
        screenMinSide = minSide;
        screenMaxSide = maxSide;
    }

    /**
     * What every request tells the server about the app, the device and the user; empty values
     * are left out.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        Context context = AppContext.getContext();
        // Without a context no udid is read, so the field is left out.
        put(params, "udid", context == null ? null : AppUtil.getUdid(context));
        put(params, "platform", AppContext.platform);
        put(params, "channel", AppContext.channel);
        put(params, "pkg", AppContext.packageName);
        put(params, "version", AppContext.getAppVersion());
        put(params, "userId", AppContext.userId);
        put(params, "sessionId", AppUtil.getSessionId());
        put(params, "uid", ServerValues.getInstance().get("uid", ""));
        // Both screen fields depend on the minimum side alone: screenWidth is the shorter side and
        // screenHeight the longer.
        if (screenMinSide > 0) {
            put(params, "screenWidth", String.valueOf(screenMinSide));
            put(params, "screenHeight", String.valueOf(screenMaxSide));
        }
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Null and empty values are skipped, so the map never holds an empty string.
        if (value != null && value.length() > 0) {
            params.put(key, value);
        }
    }
}

/*
 * Loads a remote configuration of app-promotion items and opens an item's download link on
 * request. requestConfig queues a form request on the shared Volley queue, with this object as
 * both listeners. onResponse parses data.items into a fresh map keyed by id and puts it into the
 * static configItems. downloadApp and markAction read that map, so before the first good reply
 * they do nothing.
 */
package com.kg.v1.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 主应用引导配置：播放完成页的下载按钮(1)、播放中的时间窗(2)、卡片上的入口(3)，
 * 由 v1/config/global/bf.json 下发
 */
public class BfSdkConfigTools implements Response.Listener<String>, Response.ErrorListener {

    /**
     * id to item; null until the configuration has been loaded
     */
    public static Map<Integer, ConfigItem> configItems;

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static BfSdkConfigTools instance;

    public static synchronized BfSdkConfigTools getInstance() {
        if (instance == null) {
            instance = new BfSdkConfigTools();
        }
        return instance;
    }

    public void requestConfig() {
        ParamsStringRequest request = new ParamsStringRequest(ApiUrls.globalConfigBfUrl, new HashMap<String, String>(), this, this);
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            JSONArray items = data == null ? null : data.optJSONArray("items");
            // A reply without data or items keeps the current map, null included.
            if (items == null) {
                return;
            }
            Map<Integer, ConfigItem> loaded = new HashMap<Integer, ConfigItem>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                if (obj != null) {
                    ConfigItem item = new ConfigItem();
                    item.status = obj.optInt("status");
                    item.text = obj.optString("text");
                    // Text colour falls back to white; the other fields fall back to 0 or an empty
                    // string.
                    item.textColor = obj.optString("textColor", "#ffffff");
                    item.url = obj.optString("url");
                    item.startSecond = obj.optInt("startSecond");
                    item.durationSeconds = obj.optInt("durationSeconds");
                    // With a duplicate id the last item parsed wins; an entry without an id lands
                    // under 0.
                    loaded.put(obj.optInt("id"), item);
                }
            }
            // The map is put in place only after every item has been added, so a parse error
            // partway leaves the previous map in use.
            configItems = loaded;
        } catch (Exception e) {
            // keep the configuration loaded before
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * The user took up item id: its download starts.
     */
    public static void markAction(Context context, int id) {
        downloadApp(context, id);
    }

    public static void downloadApp(Context context, int id) {
        ConfigItem item = configItems == null ? null : configItems.get(id);
        // Nothing opens for an unknown id, before the configuration has loaded, or when the item
        // has no url.
        if (item != null && !TextUtils.isEmpty(item.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
            // NEW_TASK lets a non-Activity context, such as the application, start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static class ConfigItem {
        /** 1 shown */
        public int status;
        public String text;
        public String textColor;
        public String url;
        public int startSecond;
        public int durationSeconds;
    }
}

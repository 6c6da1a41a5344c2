package com.lanveto.player.localserver;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the local HLS cache server (native, not served). It keeps the play lists handed to
 * it for caching ("videoId#url#url2" joined by ';') while the network is Wi-Fi, and answers
 * whether a play address is one it holds; it fetches no segments.
 */
public class AcosServer {

    /** videoId to its urls */
    private final Map<String, String[]> cached = new HashMap<String, String[]>();
    /** -1 offline, 0 Wi-Fi, 1 cellular */
    private int cellular = 0;

    public synchronized void SetIsCellular(int isCellular) {
        cellular = isCellular;
    }

    public synchronized void AddCacheHlsLists(String lists) {
        if (TextUtils.isEmpty(lists) || cellular != 0) {
            return;
        }
        for (String item : lists.split(";")) {
            String[] parts = item.split("#", -1);
            if (parts.length >= 3 && !TextUtils.isEmpty(parts[0])) {
                cached.put(parts[0], new String[]{parts[1], parts[2]});
            }
        }
    }

    public synchronized boolean isPlayUseCachedM3u8Url(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String[] urls : cached.values()) {
            if (url.equals(urls[0]) || url.equals(urls[1])) {
                return true;
            }
        }
        return false;
    }

    public synchronized String getStatisticsJsonbyVideoId(String videoId) {
        String[] urls = cached.get(videoId);
        if (urls == null) {
            return null;
        }
        try {
            return new JSONObject().put("videoId", videoId).put("url", urls[0]).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Prefetches HLS streams for a list of video ids. Ids already in the LRU cache are reused, and the
 * rest are fetched in one request. The reply is parsed into VideoCacheEntry objects, which are
 * cached, and each entry's m3u8 source is passed as a formatted string to the local player server.
 * Data runs from preCacheVideos through PreCacheListener.onResponse, parseVideoUrls and
 * buildCacheParams to sendCacheHlsLists. When nothing needs fetching, preCacheVideos goes straight
 * to buildCacheParams. The singleton owns the cache, which getCachedEntry and removeFromCache also
 * read and change.
 */
package com.kg.v1.precache;

import android.text.TextUtils;

import com.lanveto.player.localserver.AcosServer;
import com.lanveto.player.localserver.LocalServerManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.video.VideoInfo;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.google.gson.Gson;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreCacheController {

    /**
     * The holder's static field is created the first time getInstance touches SingletonHolder.
     */
    private static class SingletonHolder {
        private static PreCacheController instance = new PreCacheController();
    }

    public static PreCacheController getInstance() {
        if (SingletonHolder.instance == null) {
            synchronized (PreCacheController.class) {
                if (SingletonHolder.instance == null) {
                    SingletonHolder.instance = new PreCacheController();
                }
            }
        }
        return SingletonHolder.instance;
    }

    /**
     * Shared by lookups, removals and the parse step; each LruCache.get also marks the entry as
     * most recently used.
     */
    private PageLruCache lruCache = new PageLruCache();

    private PreCacheController() {
    }

    /**
     * Returns null for an empty id or a cache miss.
     */
    public VideoCacheEntry getCachedEntry(String videoId) {
        if (!TextUtils.isEmpty(videoId) && lruCache != null) {
            return lruCache.get(videoId);
        }
        return null;
    }

    /**
     * Does nothing unless isTsCacheEnabled() is true. Null and empty ids are skipped, and
     * duplicates are not merged. Example: for [A, B, C] where only B gets an entry from
     * lruCache.get, the request sends videoIds "A,C" and keeps [B] for the reply.
     */
    public void preCacheVideos(List<String> videoIds) {
        if (PlayerExtrasBusiness.isTsCacheEnabled()) {
            if (videoIds == null || videoIds.isEmpty()) {
                return;
            }
            List<VideoCacheEntry> listInCache = null;
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String videoId : videoIds) {
                if (!TextUtils.isEmpty(videoId)) {
                    VideoCacheEntry cacheEntry = lruCache.get(videoId);
                    if (cacheEntry != null) {
                        if (listInCache == null) {
                            listInCache = new ArrayList<>();
                        }
                        listInCache.add(cacheEntry);
                    } else {
                        // The first flag puts commas only between ids, giving "A,C" rather than
                        // ",A,C".
                        if (first) {
                            sb.append(videoId);
                        } else {
                            sb.append(",").append(videoId);
                        }
                        first = false;
                    }
                }
            }
            // Empty when every non-empty id was cached or every id was empty. In the latter case
            // listInCache is null and buildCacheParams returns at once.
            String videoIdsForServer = sb.toString();
            if (TextUtils.isEmpty(videoIdsForServer)) {
                if (Logger2.isDebug()) {
                    Logger2.debug("PreCacheController", "all in LruCache");
                }
                buildCacheParams(listInCache);
            } else {
                if (Logger2.isDebug()) {
                    Logger2.debug("PreCacheController", "in LruCache count = " + (listInCache != null ? listInCache.size() : 0) + "; should request from sever = " + videoIdsForServer);
                }
                Map<String, String> params = new HashMap<>();
                params.put("videoIds", videoIdsForServer);
                // The listener keeps the full original id list, not only the missing ids, so the
                // parse step can rebuild results in input order with the cached entries mixed in.
                PreCacheListener listener = new PreCacheListener(listInCache, videoIds);
                ParamsStringRequest request = new ParamsStringRequest(ApiUrls.PRE_CACHE_URL, params, listener, listener);
                request.setTag("PreCacheController_volley");
                RequestManager.getInstance().getRequestQueue().add(request);
            }
        }
    }

    private class PreCacheListener implements Response.ErrorListener, Response.Listener<String> {

        private List<String> videoIds;

        private List<VideoCacheEntry> cachedVideos;

        public PreCacheListener(List<VideoCacheEntry> cache, List<String> videoIds) {
            this.videoIds = videoIds;
            this.cachedVideos = cache;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(String response) {
            parseVideoUrls(cachedVideos, videoIds, response);
        }
    }

    /**
     * Expects a reply shaped like {"data":{"videoUrls":{id:[...]}}} and walks the ids in input
     * order. A cached entry is reused as is. An id with no array or an empty array is skipped, and
     * a built entry is dropped if isValid fails. Example: for ids [A, B, C] with B cached and the
     * reply holding one source for A and nothing for C, the result is [A-entry, B-entry].
     */
    private void parseVideoUrls(List<VideoCacheEntry> cachedVideos, List<String> videoIds, String result) {
        List<VideoCacheEntry> videos = null;
        try {
            JSONObject rspObject = new JSONObject(result);
            JSONObject rspData = rspObject.getJSONObject("data");
            JSONObject videoJsonObject = rspData.getJSONObject("videoUrls");
            videos = new ArrayList<>();
            for (String videoId : videoIds) {
                VideoCacheEntry videoCacheEntry = null;
                if (cachedVideos != null) {
                    // Linear search through the cached entries for each id; a match skips the JSON
                    // lookup entirely.
                    for (VideoCacheEntry cachedVideo : cachedVideos) {
                        if (TextUtils.equals(videoId, cachedVideo.getVideoId())) {
                            videoCacheEntry = cachedVideo;
                            break;
                        }
                    }
                }
                if (videoCacheEntry != null) {
                    videos.add(videoCacheEntry);
                    continue;
                }
                // optJSONArray returns null when the key is absent or isn't an array, and the id
                // is then skipped.
                JSONArray katAray = videoJsonObject.optJSONArray(videoId);
                if (katAray == null || katAray.length() == 0) {
                    continue;
                }
                int size = katAray.length();
                List<VideoInfo> sources = new ArrayList<>(size);
                for (int i=0; i<size; i++) {
                    // Each element's string form is parsed by a new Gson instance into a
                    // VideoInfo.
                    sources.add(new Gson().fromJson(katAray.getString(i), VideoInfo.class));
                }
                videoCacheEntry = new VideoCacheEntry(videoId, sources);
                // The array is non-empty here, so this mainly rejects an empty video id.
                if (videoCacheEntry.isValid()) {
                    videos.add(videoCacheEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure. If the failure happened before the videos list was
        // created, videos is null and both calls do nothing. Otherwise the entries gathered so
        // far, cached ones included, are put back in the cache and sent.
        lruCache.putAll(videos);
        buildCacheParams(videos);
    }

    /**
     * Entries without an m3u8 source are skipped. The id written is the VideoInfo's own, not the
     * entry's. Example: A with url u1 and url2 u2, plus B with no m3u8, gives "A#u1#u2". A null
     * url2 is appended as the text "null".
     */
    private void buildCacheParams(List<VideoCacheEntry> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // entries "videoId#url#url2" joined by ';'
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (VideoCacheEntry video : videos) {
            VideoInfo m3u8Info = video.getM3u8Source();
            if (m3u8Info != null) {
                // The separator goes only between written entries, so skipped entries leave no
                // stray ';'.
                if (!first) {
                    builder.append(";");
                }
                first = false;
                builder.append(m3u8Info.getVideoId()).append("#").append(m3u8Info.getUrl()).append("#").append(m3u8Info.getUrl2());
            }
        }
        // Can pass an empty string when no entry had an m3u8 source; sendCacheHlsLists then sends
        // nothing.
        sendCacheHlsLists(builder.toString());
    }

    private void sendCacheHlsLists(String params) {
        if (Logger2.isDebug()) {
            Logger2.debug("PreCacheController", "request preCache params = " + params);
        }
        if (!TextUtils.isEmpty(params)) {
            // If no local server is available, the list is dropped without a retry.
            AcosServer server = LocalServerManager.getInstance().getLocalServer();
            if (server != null) {
                server.AddCacheHlsLists(params);
            }
        }
    }

    /**
     * Removing an id that isn't cached does nothing; the get beforehand also refreshes the entry's
     * recency just before it is removed.
     */
    public void removeFromCache(String videoId) {
        if (!TextUtils.isEmpty(videoId) && lruCache.get(videoId) != null) {
            lruCache.remove(videoId);
        }
    }
}

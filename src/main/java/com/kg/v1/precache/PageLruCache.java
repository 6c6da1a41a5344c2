/*
 * LRU map from video id to VideoCacheEntry, holding at most 100 entries by count.
 */
package com.kg.v1.precache;

import android.support.v4.util.LruCache;

import java.util.List;

public class PageLruCache extends LruCache<String, VideoCacheEntry> {

    public PageLruCache() {
        super(100);
    }

    /**
     * A null or empty list is ignored, and a later entry with the same id replaces an earlier one.
     * An entry with a null id makes LruCache.put throw.
     */
    public void putAll(List<VideoCacheEntry> cacheEntries) {
        if (cacheEntries != null && !cacheEntries.isEmpty()) {
            for (VideoCacheEntry entry : cacheEntries) {
                put(entry.getVideoId(), entry);
            }
        }
    }

}

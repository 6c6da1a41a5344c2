/*
 * Gives the process one shared CacheHolder, a CacheBase typed by CacheService; the nested holder
 * class creates it on first use of getInstance, and the private constructor blocks other
 * instances.
 */
package com.briledex.cache.app;

import com.briledex.cache.CacheBase;

public class CacheHolder extends CacheBase<CacheService> {


    private static class InstanceHolder {
        static CacheHolder instance = new CacheHolder();
    }

    private CacheHolder() {
    }

    public static CacheHolder getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (CacheHolder.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new CacheHolder();
                }
            }
        }
        return InstanceHolder.instance;
    }
}

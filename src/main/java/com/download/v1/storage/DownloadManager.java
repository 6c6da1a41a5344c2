/*
 * Lazily created singleton whose init, on its first call only, builds one DBAdapter shared by the
 * download and short-download record operators and publishes both in static fields, which stay
 * null until then.
 */
package com.download.v1.storage;

import android.content.Context;

public class DownloadManager {
    private static DownloadManager instance;

    private boolean inited;

    public static ShortDownRecordOperator cacheOperator;
    public static DownloadRecordOperator recordOperator;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (!inited) {
            inited = true;
            DBAdapter adapter = new DBAdapter(context);
            recordOperator = new DownloadRecordOperator(adapter);
            cacheOperator = new ShortDownRecordOperator(adapter);
        }
    }
}

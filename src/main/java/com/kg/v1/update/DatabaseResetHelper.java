package com.kg.v1.update;

import android.content.Context;

import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Runs around the settings reset that PlayerApplication does when the stored database version is
 * newer than this build's: SQLite can't open a newer file at an older version, so beforeReset deletes
 * the database and afterReset creates it again with this build's tables.
 */
public class DatabaseResetHelper {

    public static void beforeReset(Context context) {
        context.deleteDatabase(AppDatabase.NAME + ".db");
    }

    public static void afterReset(Context context) {
        FlowManager.init(new FlowConfig.Builder(context).build());
    }
}

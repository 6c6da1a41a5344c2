package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for DBFlow's DatabaseWrapper under the short name the tree uses (DBFlow is not served).
 */
public class g {
    private final SQLiteDatabase database;

    public g(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}

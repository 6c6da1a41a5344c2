package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteStatement;

/**
 * Stand-in for DBFlow's DatabaseStatement under the short name the tree uses (DBFlow is not served).
 */
public class f {
    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindString */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindNull */
    public void a(int index) {
        statement.bindNull(index);
    }

    /** bindLong */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }
}

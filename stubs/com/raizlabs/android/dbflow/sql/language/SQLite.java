package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow's SQLite entry point (DBFlow is not served), with the real select() and the
 * short names the tree calls.
 */
public class SQLite {

    public static o select(IProperty... properties) {
        return new o(properties);
    }

    /** select(properties) */
    public static o a(IProperty... properties) {
        return new o(properties);
    }

    /** delete() */
    public static Delete a() {
        return new Delete();
    }

    /** delete(table) */
    public static <T> Where<T> a(Class<T> table) {
        return new Where<>(table, null);
    }
}

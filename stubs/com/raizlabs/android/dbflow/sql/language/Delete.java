package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's Delete (DBFlow is not served).
 */
public class Delete {

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, null);
    }

    /** deletes the matching rows at once */
    public static <T> void table(Class<T> table, SQLCondition... conditions) {
        new Where<>(table, null).where(conditions).e();
    }
}

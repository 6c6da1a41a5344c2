package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's Delete (DBFlow is not served).
 */
public class Delete {

    /** from(table) */
    public <T> Where<T> a(Class<T> table) {
        return new Where<>(table, null);
    }

    /** table(table, conditions): deletes the matching rows at once */
    public static <T> void a(Class<T> table, m... conditions) {
        new Where<>(table, null).where(conditions).e();
    }
}

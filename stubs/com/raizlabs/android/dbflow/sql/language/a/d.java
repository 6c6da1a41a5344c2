package com.raizlabs.android.dbflow.sql.language.a;

/**
 * Stand-in for DBFlow's LongProperty under the short name the tree uses (DBFlow is not served).
 */
public class d extends e<Long> {

    public d(Class<?> table, String name) {
        super(table, name);
    }
}

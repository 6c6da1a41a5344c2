package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow's LongProperty (DBFlow is not served).
 */
public class LongProperty extends Property<Long> {

    public LongProperty(Class<?> table, String name) {
        super(table, name);
    }
}

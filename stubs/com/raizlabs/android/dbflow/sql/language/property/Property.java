package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;

/**
 * Stand-in for DBFlow's Property (DBFlow is not served): a column of a table and the conditions on
 * it.
 */
public class Property<T> implements IProperty {
    private final String name;

    /**
     * Drops the table class, which DBFlow's Property keeps.
     */
    public Property(Class<?> table, String name) {
        this.name = name;
    }

    @Override
    public String getQuery() {
        return "`" + name + "`";
    }

    public SQLCondition eq(Object value) {
        return new Condition(getQuery(), " = ", value);
    }

    public SQLCondition like(String pattern) {
        return new Condition(getQuery(), " LIKE ", pattern);
    }

    public SQLCondition is(T value) {
        return eq((Object) value);
    }

    public NameAlias getNameAlias() {
        return new NameAlias(name);
    }

    public String getCursorKey() {
        return name;
    }
}

package com.raizlabs.android.dbflow.sql.language.a;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.m;

/**
 * Stand-in for DBFlow's Property under the short name the tree uses (DBFlow is not served): a column
 * of a table and the conditions on it.
 */
public class e<T> implements b {
    private final String name;

    public e(Class<?> table, String name) {
        this.name = name;
    }

    @Override
    public String getQuery() {
        return "`" + name + "`";
    }

    /** eq(value) */
    public m a(Object value) {
        return new Condition(getQuery(), " = ", value);
    }

    /** like(pattern) */
    public m a(String pattern) {
        return new Condition(getQuery(), " LIKE ", pattern);
    }

    /** is(value) */
    public m b(T value) {
        return a((Object) value);
    }

    /** getNameAlias() */
    public NameAlias c() {
        return new NameAlias(name);
    }

    /** getCursorKey() */
    public String d() {
        return name;
    }
}

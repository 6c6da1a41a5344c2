package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.m;

/**
 * Stand-in for DBFlow's IntProperty (DBFlow is not served).
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(Class<?> table, String name) {
        super(table, name);
    }

    public m eq(int value) {
        return eq((Object) value);
    }

    public m greaterThanOrEq(int value) {
        return new Condition(getQuery(), " >= ", value);
    }

    public m lessThanOrEq(int value) {
        return new Condition(getQuery(), " <= ", value);
    }

    public m notIn(com.raizlabs.android.dbflow.sql.language.b first, com.raizlabs.android.dbflow.sql.language.b... rest) {
        com.raizlabs.android.dbflow.sql.language.b[] queries = new com.raizlabs.android.dbflow.sql.language.b[rest.length + 1];
        queries[0] = first;
        System.arraycopy(rest, 0, queries, 1, rest.length);
        return new Condition(getQuery(), " NOT IN ", queries);
    }
}

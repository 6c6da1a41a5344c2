package com.raizlabs.android.dbflow.sql.language.a;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.m;

/**
 * Stand-in for DBFlow's IntProperty under the short name the tree uses (DBFlow is not served).
 */
public class c extends e<Integer> {

    public c(Class<?> table, String name) {
        super(table, name);
    }

    /** eq(value) */
    public m a(int value) {
        return a((Object) value);
    }

    /** greaterThanOrEq(value) */
    public m b(int value) {
        return new Condition(getQuery(), " >= ", value);
    }

    /** lessThanOrEq(value) */
    public m c(int value) {
        return new Condition(getQuery(), " <= ", value);
    }

    /** notIn(subquery, subqueries...) */
    public m a(com.raizlabs.android.dbflow.sql.language.b first, com.raizlabs.android.dbflow.sql.language.b... rest) {
        com.raizlabs.android.dbflow.sql.language.b[] queries = new com.raizlabs.android.dbflow.sql.language.b[rest.length + 1];
        queries[0] = first;
        System.arraycopy(rest, 0, queries, 1, rest.length);
        return new Condition(getQuery(), " NOT IN ", queries);
    }
}

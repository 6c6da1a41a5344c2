package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;

/**
 * Stand-in for DBFlow's IntProperty (DBFlow is not served).
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(Class<?> table, String name) {
        super(table, name);
    }

    public SQLCondition eq(int value) {
        return eq((Object) value);
    }

    public SQLCondition greaterThanOrEq(int value) {
        // The value is bound as a parameter here, while DBFlow's Condition writes values into the
        // SQL text.
        return new Condition(getQuery(), " >= ", value);
    }

    public SQLCondition lessThanOrEq(int value) {
        return new Condition(getQuery(), " <= ", value);
    }

    public SQLCondition notIn(BaseModelQueriable first, BaseModelQueriable... rest) {
        BaseModelQueriable[] queries = new BaseModelQueriable[rest.length + 1];
        queries[0] = first;
        System.arraycopy(rest, 0, queries, 1, rest.length);
        return new Condition(getQuery(), " NOT IN ", queries);
    }
}

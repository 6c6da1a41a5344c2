package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow's Condition (DBFlow is not served): a column, an operator and a value bound
 * as a parameter, or subqueries for NOT IN. A null value is written as NULL, as DBFlow does.
 */
public final class Condition implements SQLCondition {
    private final String column;
    private final String operation;
    private final Object value;

    public Condition(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<String> args) {
        sql.append(column).append(operation);
        if (value instanceof BaseModelQueriable[]) {
            BaseModelQueriable[] queries = (BaseModelQueriable[]) value;
            sql.append('(');
            for (int i = 0; i < queries.length; i++) {
                sql.append(i > 0 ? ", " : "");
                queries[i].appendTo(sql, args);
            }
            sql.append(')');
        } else if (value == null) {
            sql.append("NULL");
        } else {
            sql.append('?');
            args.add(String.valueOf(value));
        }
    }
}

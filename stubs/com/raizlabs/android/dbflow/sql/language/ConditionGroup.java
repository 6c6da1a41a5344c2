package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ConditionGroup (DBFlow is not served): conditions joined by AND.
 */
public class ConditionGroup implements SQLCondition {
    private final List<SQLCondition> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    /**
     * Only AND is offered here; DBFlow's ConditionGroup also has or().
     */
    public ConditionGroup and(SQLCondition condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public void appendTo(StringBuilder sql, List<String> args) {
        sql.append('(');
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i > 0 ? " AND " : "");
            conditions.get(i).appendTo(sql, args);
        }
        sql.append(')');
    }
}

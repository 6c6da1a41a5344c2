package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ConditionGroup under the short name the tree uses (DBFlow is not served):
 * conditions joined by AND.
 */
public class e implements m {
    private final List<m> conditions = new ArrayList<>();

    /** clause() */
    public static e i() {
        return new e();
    }

    /** and(condition) */
    public e a(m condition) {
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

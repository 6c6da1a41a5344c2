package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow's SQLCondition (DBFlow is not served): writes itself into a WHERE clause, its
 * values into args as parameters.
 */
public interface SQLCondition {
    void appendTo(StringBuilder sql, List<String> args);
}

package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow's BaseModelQueriable (DBFlow is not served): a statement that can stand as a
 * subquery.
 */
public abstract class BaseModelQueriable {
    abstract void appendTo(StringBuilder sql, List<String> args);
}

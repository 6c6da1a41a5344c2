package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for DBFlow's From and Where (DBFlow is not served): a SELECT or DELETE on one table with
 * its conditions, order and limit, run through android.database.sqlite. The tree ends a DELETE with
 * two short names, e() and f(), whose DBFlow names its use does not show; both execute it.
 */
public class Where<T> extends BaseModelQueriable {
    private final Class<T> table;
    private final String columns;
    private final List<SQLCondition> conditions = new ArrayList<>();
    private String orderBy;
    private int limit = -1;

    /** columns null makes a DELETE. */
    Where(Class<T> table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    public Where<T> where(SQLCondition... conditions) {
        Collections.addAll(this.conditions, conditions);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        // A second call replaces the first here; DBFlow's Where keeps each ordering in a list.
        orderBy = property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    @Override
    void appendTo(StringBuilder sql, List<String> args) {
        sql.append(columns == null ? "DELETE" : "SELECT " + columns)
                .append(" FROM ").append(FlowManager.getModelAdapter(table).getTableName());
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i > 0 ? " AND " : " WHERE ");
            conditions.get(i).appendTo(sql, args);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> queryList() {
        ModelAdapter adapter = FlowManager.getModelAdapter(table);
        StringBuilder sql = new StringBuilder();
        // The conditions write ? placeholders and put their values in args; DBFlow itself writes
        // condition values into the SQL text.
        List<String> args = new ArrayList<>();
        appendTo(sql, args);
        List<T> list = new ArrayList<>();
        Cursor cursor = FlowManager.getDatabaseForTable(table).getWritableDatabase()
                .rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                com.raizlabs.android.dbflow.structure.Model model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add((T) model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T querySingle() {
        limit = 1;
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    /** the first column of the first row */
    public long count(DatabaseWrapper wrapper) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        appendTo(sql, args);
        return DatabaseUtils.longForQuery(wrapper.getDatabase(), sql.toString(), args.toArray(new String[0]));
    }

    public void e() {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        appendTo(sql, args);
        FlowManager.getDatabaseForTable(table).getWritableDatabase().execSQL(sql.toString(), args.toArray());
    }

    public void f() {
        e();
    }
}

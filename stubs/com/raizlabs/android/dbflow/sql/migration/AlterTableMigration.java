package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's AlterTableMigration (DBFlow is not served): adds the columns that a() (its
 * onPreMigrate) names to the table of the model class.
 */
public class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    /** onPreMigrate() */
    public void a() {
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String name) {
        columns.add("`" + name + "` " + type.name());
        return this;
    }

    public void migrate(SQLiteDatabase db) {
        a();
        for (String column : columns) {
            db.execSQL("ALTER TABLE " + FlowManager.getModelAdapter(table).getTableName() + " ADD COLUMN " + column);
        }
        columns.clear();
    }
}

package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's AlterTableMigration (DBFlow is not served): adds the columns that
 * onPreMigrate() names to the table of the model class.
 */
public class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public void onPreMigrate() {
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String name) {
        columns.add("`" + name + "` " + type.name());
        return this;
    }

    public void migrate(SQLiteDatabase db) {
        onPreMigrate();
        for (String column : columns) {
            db.execSQL("ALTER TABLE " + FlowManager.getModelAdapter(table).getTableName() + " ADD COLUMN " + column);
        }
        columns.clear();
    }
}

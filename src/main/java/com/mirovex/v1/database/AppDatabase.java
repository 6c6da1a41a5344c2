package com.mirovex.v1.database;

import com.mirovex.v1.model.LocalMessage;
import com.mirovex.v1.model.LocalMessageTable;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class AppDatabase {

    public static final String NAME = "AppDatabase";

    // PlayerApplication keeps the same number as "kg_app_database_version"
    public static final int VERSION = 9;

    // adds a TEXT column to the LocalMessage table
    public static class UserKeyColumnType extends AlterTableMigration<LocalMessage> {
        public UserKeyColumnType(Class<LocalMessage> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The name comes from LocalMessageTable.videoIdColumn, whatever the class name
            // suggests.
            addColumn(SQLiteType.TEXT, LocalMessageTable.videoIdColumn.getNameAlias().nameRaw());
        }
    }

    // adds a TEXT column to the LocalMessage table
    public static class CateKeyColumnType extends AlterTableMigration<LocalMessage> {
        public CateKeyColumnType(Class<LocalMessage> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, LocalMessageTable.contentIdColumn.getNameAlias().nameRaw());
        }
    }

}

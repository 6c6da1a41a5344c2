package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow's DatabaseHolder under the short name the tree uses (DBFlow is not served):
 * knows each database and the database of each table.
 */
public abstract class d {
    private final Map<Class<?>, c> databases = new HashMap<>();
    private final Map<Class<?>, c> tables = new HashMap<>();

    void putDatabase(Class<?> database, c definition) {
        databases.put(database, definition);
    }

    void putDatabaseForTable(Class<?> table, c definition) {
        tables.put(table, definition);
    }

    c getDatabase(Class<?> database) {
        c definition = databases.get(database);
        if (definition == null) {
            throw new IllegalArgumentException("No database " + database.getName());
        }
        return definition;
    }

    c getDatabaseForTable(Class<?> table) {
        c definition = tables.get(table);
        if (definition == null) {
            throw new IllegalArgumentException("No table " + table.getName());
        }
        return definition;
    }

    void open() {
        for (c definition : databases.values()) {
            definition.getWritableDatabase();
        }
    }

    void close() {
        for (c definition : databases.values()) {
            definition.close();
        }
    }
}

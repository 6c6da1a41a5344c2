package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow's DatabaseHolder (DBFlow is not served): knows each database and the
 * database of each table.
 */
public abstract class DatabaseHolder {
    private final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> tables = new HashMap<>();

    void putDatabase(Class<?> database, DatabaseDefinition definition) {
        databases.put(database, definition);
    }

    void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        tables.put(table, definition);
    }

    /**
     * Unlike DBFlow's DatabaseHolder, which returns null from its map for an unknown class and
     * leaves the error to FlowManager, this throws.
     */
    DatabaseDefinition getDatabase(Class<?> database) {
        DatabaseDefinition definition = databases.get(database);
        if (definition == null) {
            throw new IllegalArgumentException("No database " + database.getName());
        }
        return definition;
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = tables.get(table);
        if (definition == null) {
            throw new IllegalArgumentException("No table " + table.getName());
        }
        return definition;
    }

    void open() {
        for (DatabaseDefinition definition : databases.values()) {
            definition.getWritableDatabase();
        }
    }

    void close() {
        for (DatabaseDefinition definition : databases.values()) {
            definition.close();
        }
    }
}

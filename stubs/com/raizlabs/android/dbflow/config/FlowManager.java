package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Stand-in for DBFlow's FlowManager (DBFlow is not served). init loads the app's
 * GeneratedDatabaseHolder, as DBFlow does, and opens its databases, which creates their tables. It
 * may run again with a new context: the databases open anew with it.
 */
public final class FlowManager {
    private static FlowConfig config;
    private static DatabaseHolder holder;

    public static synchronized void init(FlowConfig flowConfig) {
        if (holder != null) {
            holder.close();
        }
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No GeneratedDatabaseHolder", e);
        }
        config = flowConfig;
        holder.open();
    }

    /** fails when init has not run. */
    public static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager is not initialized");
        }
        return config.context;
    }

    public static DatabaseDefinition getDatabase(Class<?> database) {
        getContext();
        return holder.getDatabase(database);
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        getContext();
        return holder.getDatabaseForTable(table);
    }

    public static ModelAdapter getModelAdapter(Class<?> table) {
        return getDatabaseForTable(table).getModelAdapter(table);
    }
}

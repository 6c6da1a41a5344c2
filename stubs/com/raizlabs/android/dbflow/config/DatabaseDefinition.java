package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DBFlow's DatabaseDefinition (DBFlow is not served): one SQLite file. Creating it runs
 * each table's CREATE statement; an upgrade runs the migrations of each version above the stored
 * one.
 */
public class DatabaseDefinition {
    private final DatabaseHolder holder;
    private final String name;
    private final int version;
    private final Map<Class<?>, ModelAdapter> adapters = new LinkedHashMap<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    public DatabaseDefinition(DatabaseHolder holder, Class<?> database, String name, int version) {
        this.holder = holder;
        this.name = name;
        this.version = version;
        holder.putDatabase(database, this);
    }

    public void addModelAdapter(ModelAdapter adapter) {
        adapters.put(adapter.getModelClass(), adapter);
        holder.putDatabaseForTable(adapter.getModelClass(), this);
    }

    public void addMigration(int toVersion, AlterTableMigration<?> migration) {
        List<AlterTableMigration<?>> list = migrations.get(toVersion);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(toVersion, list);
        }
        list.add(migration);
    }

    public ModelAdapter getModelAdapter(Class<?> table) {
        return adapters.get(table);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(FlowManager.getContext(), name + ".db", null, version) {
                // Only creates the tables; DBFlow's helper also runs the migrations up to the
                // current version when the file is first created, which this stub skips.
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter adapter : adapters.values()) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                // Calls each migrate on its own; DBFlow's helper runs them inside a transaction
                // with each migration's pre- and post-migrate hooks.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (int v = oldVersion + 1; v <= newVersion; v++) {
                        List<AlterTableMigration<?>> list = migrations.get(v);
                        if (list != null) {
                            for (AlterTableMigration<?> migration : list) {
                                migration.migrate(db);
                            }
                        }
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public Transaction.Builder beginTransactionAsync(ProcessModelTransaction<?> transaction) {
        return new Transaction.Builder(transaction, this);
    }
}

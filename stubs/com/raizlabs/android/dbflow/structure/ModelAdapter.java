/*
 * No change notification follows a save, insert, update or delete here, unlike DBFlow's
 * ModelSaver, which notifies listeners.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ModelAdapter (DBFlow is not served). The app's adapters give the table's SQL
 * and move values between model, cursor and statement; save, insert, update and delete here run
 * them through android.database.sqlite.
 */
public abstract class ModelAdapter {
    private final DatabaseDefinition database;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
    }

    public abstract Class<?> getModelClass();

    /** quoted */
    public abstract String getTableName();

    public abstract String getInsertStatementQuery();

    public abstract String getCreationQuery();

    public abstract ConflictAction getUpdateOnConflictAction();

    public abstract Model newInstance();

    public abstract void bindToContentValues(ContentValues values, Model model);

    public abstract void loadFromCursor(Cursor cursor, Model model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, Model model, int start);

    public abstract void updateAutoIncrement(Model model, Number id);

    public abstract boolean exists(Model model, DatabaseWrapper wrapper);

    public abstract com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Model model);

    public void save(Model model) {
        // If update then changes no row, nothing more happens here; DBFlow's ModelSaver falls back
        // to insert.
        if (exists(model, new DatabaseWrapper(database.getWritableDatabase()))) {
            update(model);
        } else {
            insert(model);
        }
    }

    public void insert(Model model) {
        SQLiteStatement statement = database.getWritableDatabase().compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(new DatabaseStatement(statement), model, 0);
            long id = statement.executeInsert();
            if (id != -1) {
                updateAutoIncrement(model, id);
            }
        } finally {
            statement.close();
        }
    }

    public void update(Model model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        getPrimaryConditionClause(model).appendTo(where, args);
        // Every action but REPLACE maps to CONFLICT_NONE; DBFlow maps each ConflictAction to its
        // own SQLite constant.
        database.getWritableDatabase().updateWithOnConflict(getTableName(), values, where.toString(), args.toArray(new String[0]),
                getUpdateOnConflictAction() == ConflictAction.REPLACE ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
    }

    public void delete(Model model) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        getPrimaryConditionClause(model).appendTo(where, args);
        database.getWritableDatabase().delete(getTableName(), where.toString(), args.toArray(new String[0]));
    }
}

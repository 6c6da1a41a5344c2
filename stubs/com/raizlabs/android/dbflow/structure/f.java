package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.c;
import com.raizlabs.android.dbflow.structure.a.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ModelAdapter under the short name the tree uses (DBFlow is not served). The
 * app's adapters give the table's SQL and move values between model, cursor and statement; save,
 * insert, update and delete here run them through android.database.sqlite.
 */
public abstract class f {
    private final c database;

    public f(c database) {
        this.database = database;
    }

    /** getModelClass() */
    public abstract Class<?> a();

    /** getTableName(), quoted */
    public abstract String b();

    /** getInsertStatementQuery() */
    public abstract String c();

    /** getCreationQuery() */
    public abstract String d();

    /** getUpdateOnConflictAction() */
    public abstract ConflictAction f();

    /** newInstance() */
    public abstract e g();

    /** bindToContentValues() */
    public abstract void a(ContentValues values, e model);

    /** loadFromCursor() */
    public abstract void a(Cursor cursor, e model);

    /** bindToInsertStatement() */
    public abstract void a(com.raizlabs.android.dbflow.structure.a.f statement, e model, int start);

    /** updateAutoIncrement() */
    public abstract void a(e model, Number id);

    /** exists() */
    public abstract boolean a(e model, g wrapper);

    /** getPrimaryConditionClause() */
    public abstract com.raizlabs.android.dbflow.sql.language.ConditionGroup a(e model);

    public void save(e model) {
        if (a(model, new g(database.getWritableDatabase()))) {
            update(model);
        } else {
            insert(model);
        }
    }

    public void insert(e model) {
        SQLiteStatement statement = database.getWritableDatabase().compileStatement(c());
        try {
            a(new com.raizlabs.android.dbflow.structure.a.f(statement), model, 0);
            long id = statement.executeInsert();
            if (id != -1) {
                a(model, id);
            }
        } finally {
            statement.close();
        }
    }

    public void update(e model) {
        ContentValues values = new ContentValues();
        a(values, model);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        a(model).appendTo(where, args);
        database.getWritableDatabase().updateWithOnConflict(b(), values, where.toString(), args.toArray(new String[0]),
                f() == ConflictAction.REPLACE ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
    }

    public void delete(e model) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        a(model).appendTo(where, args);
        database.getWritableDatabase().delete(b(), where.toString(), args.toArray(new String[0]));
    }
}

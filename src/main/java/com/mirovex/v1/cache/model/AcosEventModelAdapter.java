package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps AcosEventModel to its table. The insert SQL, bindStatement and the CREATE TABLE statement
 * must agree on column names and order.
 */
public final class AcosEventModelAdapter extends ModelAdapter {
    /**
     * Creates an instance of {@link ModelAdapter}
     *
     * @param holder             not used
     * @param databaseDefinition The {@link DatabaseDefinition} that this table is associated with
     */
    public AcosEventModelAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AcosEventModel> a() {
        return AcosEventModel.class;
    }

    @Override
    public final ConflictAction f() {
        return ConflictAction.REPLACE;
    }

    @Override
    public final String c() {
        // _id is left out of the column list, so SQLite assigns it. REPLACE can only fire on a key
        // clash that this statement never produces, so every insert adds a new row.
        return "INSERT OR REPLACE INTO `AcosEventModel`(`eventJson`) VALUES (?)";
    }

    @Override
    public final String d() {
        return "CREATE TABLE IF NOT EXISTS `AcosEventModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`eventJson` TEXT);";
    }

    @Override
    public final String b() {
        return "`AcosEventModel`";
    }

    public final void putEventJson(ContentValues values, AcosEventModel model) {
        if (model.eventJson != null) {
            values.put(AcosEventColumns.eventJsonColumn.d(), model.eventJson);
        } else {
            values.putNull(AcosEventColumns.eventJsonColumn.d());
        }
    }

    @Override
    public void a(ContentValues contentValues, Model model) {
        putAllValues(contentValues, (AcosEventModel) model);
    }

    public final void loadFromCursor(Cursor cursor, AcosEventModel model) {
        // A missing or NULL column falls back to 0 or null. A rowId of 0 later makes exists()
        // return false without a query.
        int columnIndexrowId = cursor.getColumnIndex("_id");
        if (columnIndexrowId != -1 && !cursor.isNull(columnIndexrowId)) {
            model.setRowId(cursor.getInt(columnIndexrowId));
        } else {
            model.setRowId(0);
        }

        int columnIndexeventJson = cursor.getColumnIndex("eventJson");
        if (columnIndexeventJson != -1 && !cursor.isNull(columnIndexeventJson)) {
            model.eventJson = cursor.getString(columnIndexeventJson);
        } else {
            model.eventJson = null;
        }

    }

    @Override
    public void a(Cursor cursor, Model model) {
        loadFromCursor(cursor, (AcosEventModel) model);
    }

    /**
     * Receives the new row id after an insert. intValue truncates ids beyond int range.
     */
    public final void assignRowId(AcosEventModel model, Number number) {
        model.setRowId(number.intValue());
    }

    /**
     * i is the offset before the first parameter. eventJson is bound at i+1, matching the single ?
     * in the insert SQL.
     */
    public final void bindStatement(DatabaseStatement sqLiteStatement, AcosEventModel model, int i) {
        if (model.eventJson != null) {
            sqLiteStatement.bindString(i + 1, model.eventJson);
        } else {
            sqLiteStatement.bindNull(i + 1);
        }
    }

    @Override
    public void a(DatabaseStatement sqLiteStatement, Model model, int i) {
        bindStatement(sqLiteStatement, (AcosEventModel) model, i);
    }

    @Override
    public void a(Model model, Number number) {
        assignRowId((AcosEventModel) model, number);
    }

    /**
     * A rowId of 0 or less returns false without touching the database. Otherwise the result is
     * true only if a row with that _id is present.
     */
    public final boolean exists(AcosEventModel model, DatabaseWrapper wrapper) {
        return model.getRowId() > 0 && new com.raizlabs.android.dbflow.sql.language.o(
                com.raizlabs.android.dbflow.sql.language.j.a(new com.raizlabs.android.dbflow.sql.language.a.b[0])).
                from(AcosEventModel.class).where(rowIdCondition(model)).a(wrapper) > 0L;
    }

    @Override
    public boolean a(Model model, DatabaseWrapper wrapper) {
        return exists((AcosEventModel) model, wrapper);
    }

    public final void putAllValues(ContentValues values, AcosEventModel model) {
        // _id is included here, unlike the insert SQL, so ContentValues writes carry the row id.
        values.put(AcosEventColumns.rowIdColumn.d(), model.getRowId());
        putEventJson(values, model);

    }

    public final AcosEventModel createModel() {
        return new AcosEventModel();
    }

    public final com.raizlabs.android.dbflow.sql.language.e rowIdCondition(AcosEventModel model) {
        com.raizlabs.android.dbflow.sql.language.e clause = com.raizlabs.android.dbflow.sql.language.e.i();
        clause.a(AcosEventColumns.rowIdColumn.a(model.getRowId()));
        return clause;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.e a(Model model) {
        return rowIdCondition((AcosEventModel) model);
    }

    @Override
    public Model g() {
        return createModel();
    }
}

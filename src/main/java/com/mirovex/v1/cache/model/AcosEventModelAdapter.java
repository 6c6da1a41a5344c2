/*
 * Maps AcosEventModel to the AcosEventModel SQLite table for DBFlow: a create statement, an insert
 * that binds only eventJson, cursor loading, ContentValues filling and an _id-based existence
 * check. Each generic override casts the Model to AcosEventModel and delegates to a typed sibling
 * method. On insert SQLite assigns _id, and DBFlow passes the new key to updateAutoIncrement so
 * the object's rowId matches the stored row. exists and the primary condition then rely on that
 * rowId.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class AcosEventModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    /**
     * Creates the adapter
     *
     * @param holder             not used
     * @param databaseDefinition the database this table belongs to
     */
    public AcosEventModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AcosEventModel> getModelClass() {
        return AcosEventModel.class;
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        // Updates replace a conflicting row rather than failing.
        return ConflictAction.REPLACE;
    }

    @Override
    public final String getInsertStatementQuery() {
        // _id is left out so AUTOINCREMENT picks it; OR REPLACE means a constraint conflict
        // overwrites the existing row.
        return "INSERT OR REPLACE INTO `AcosEventModel`(`eventJson`) VALUES (?)";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `AcosEventModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`eventJson` TEXT);";
    }

    @Override
    public final String getTableName() {
        return "`AcosEventModel`";
    }

    /**
     * Writes eventJson under its column key, storing an explicit NULL when the field is null so
     * the column is cleared rather than omitted.
     */
    public final void putEventJson(ContentValues values, AcosEventModel model) {
        if (model.eventJson != null) {
            values.put(AcosEventColumns.eventJsonColumn.getCursorKey(), model.eventJson);
        } else {
            values.putNull(AcosEventColumns.eventJsonColumn.getCursorKey());
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        putAllValues(contentValues, (AcosEventModel) model);
    }

    /**
     * getColumnIndex returns -1 for a column absent from the cursor. An absent or NULL column
     * resets the field to 0 or null, so a reused model keeps no stale value.
     */
    public final void loadFromCursor(Cursor cursor, AcosEventModel model) {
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
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        loadFromCursor(cursor, (AcosEventModel) model);
    }

    /**
     * Copies the key SQLite generated into rowId, converted with intValue.
     */
    public final void assignRowId(AcosEventModel model, Number number) {
        model.setRowId(number.intValue());
    }

    /**
     * i is an offset for the statement's parameters. SQLite binding indices start at 1, so
     * eventJson goes to i + 1, matching the single ? in getInsertStatementQuery.
     */
    public final void bindStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, AcosEventModel model, int i) {
        if (model.eventJson != null) {
            sqLiteStatement.bindString(i + 1, model.eventJson);
        } else {
            sqLiteStatement.bindNull(i + 1);
        }
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, com.raizlabs.android.dbflow.structure.Model model, int i) {
        bindStatement(sqLiteStatement, (AcosEventModel) model, i);
    }

    @Override
    public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number number) {
        assignRowId((AcosEventModel) model, number);
    }

    /**
     * A rowId of 0 or less means the model was never stored or loaded, so false is returned
     * without querying. Otherwise it counts rows with that _id.
     */
    public final boolean exists(AcosEventModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return model.getRowId() > 0 && new com.raizlabs.android.dbflow.sql.language.Select(
                com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).
                from(AcosEventModel.class).where(rowIdCondition(model)).count(wrapper) > 0L;
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((AcosEventModel) model, wrapper);
    }

    /**
     * Unlike the insert statement, this includes _id, so ContentValues-based writes carry the key.
     */
    public final void putAllValues(ContentValues values, AcosEventModel model) {
        values.put(AcosEventColumns.rowIdColumn.getCursorKey(), model.getRowId());
        putEventJson(values, model);

    }

    public final AcosEventModel createModel() {
        return new AcosEventModel();
    }

    /**
     * Builds the condition _id = rowId, used by exists and as DBFlow's primary key clause.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup rowIdCondition(AcosEventModel model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(AcosEventColumns.rowIdColumn.eq(model.getRowId()));
        return clause;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return rowIdCondition((AcosEventModel) model);
    }

    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return createModel();
    }
}

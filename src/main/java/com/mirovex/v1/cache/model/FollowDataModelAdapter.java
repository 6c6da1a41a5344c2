/*
 * Maps FollowDataModel to the FollowDataModel SQLite table for DBFlow: five columns with an
 * autoincrement _id, an insert binding the other four in a fixed order, cursor loading,
 * ContentValues filling and an _id-based existence check. Generic overrides cast the Model and
 * delegate to the typed methods. After an insert, DBFlow passes the new key to
 * updateAutoIncrement, which sets rowId. saveFollowData then uses a rowId above 0 to choose update
 * over save, and exists uses it to skip the query for unsaved models.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class FollowDataModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    /**
     * Creates the adapter
     *
     * @param holder             not used
     * @param databaseDefinition the database this table belongs to
     */
    public FollowDataModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<FollowDataModel> getModelClass() {
        return FollowDataModel.class;
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        // Updates overwrite a conflicting row instead of failing.
        return ConflictAction.REPLACE;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Column order here must match the bind positions in bindStatement: cateId, cateData,
        // cacheIndex and userId at i + 1 to i + 4.
        return "INSERT OR REPLACE INTO `FollowDataModel`(`cateId`,`cateData`,`cacheIndex`,`userId`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // cacheIndex is INTEGER and may be NULL in the table, though the adapter always writes a
        // number for it.
        return "CREATE TABLE IF NOT EXISTS `FollowDataModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`cateId` TEXT,`cateData` TEXT,`cacheIndex` INTEGER,`userId` TEXT);";
    }

    @Override
    public final String getTableName() {
        return "`FollowDataModel`";
    }

    /**
     * Writes the four non-key columns. Null strings become explicit NULLs, while cacheIndex, a
     * primitive int, is always stored, as 0 when never set.
     */
    public final void putModelValues(ContentValues values, FollowDataModel model) {
        if (model.getCateId() != null) {
            values.put(FollowDataColumns.cateIdColumn.getCursorKey(), model.getCateId());
        } else {
            values.putNull(FollowDataColumns.cateIdColumn.getCursorKey());
        }

        if (model.getCateData() != null) {
            values.put(FollowDataColumns.cateDataColumn.getCursorKey(), model.getCateData());
        } else {
            values.putNull(FollowDataColumns.cateDataColumn.getCursorKey());
        }

        values.put(FollowDataColumns.cacheIndexColumn.getCursorKey(), model.getCacheIndex());

        if (model.getUserId() != null) {
            values.put(FollowDataColumns.userIdColumn.getCursorKey(), model.getUserId());
        } else {
            values.putNull(FollowDataColumns.userIdColumn.getCursorKey());
        }

    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        putAllValues(contentValues, (FollowDataModel) model);
    }

    /**
     * Each column is looked up by name, and -1 from getColumnIndex means the cursor lacks it. A
     * missing or NULL value gives 0 for rowId and cacheIndex and null for strings, so a reused
     * model keeps nothing from a previous row.
     */
    public final void loadFromCursor(Cursor cursor, FollowDataModel model) {
        int columnIndexrowId = cursor.getColumnIndex("_id");
        if (columnIndexrowId != -1 && !cursor.isNull(columnIndexrowId)) {
            model.setRowId(cursor.getInt(columnIndexrowId));
        } else {
            model.setRowId(0);
        }

        int columnIndexcateId = cursor.getColumnIndex("cateId");
        if (columnIndexcateId != -1 && !cursor.isNull(columnIndexcateId)) {
            model.setCateId(cursor.getString(columnIndexcateId));
        } else {
            model.setCateId(null);
        }

        int columnIndexcateData = cursor.getColumnIndex("cateData");
        if (columnIndexcateData != -1 && !cursor.isNull(columnIndexcateData)) {
            model.setCateData(cursor.getString(columnIndexcateData));
        } else {
            model.setCateData(null);
        }

        int columnIndexcacheIndex = cursor.getColumnIndex("cacheIndex");
        if (columnIndexcacheIndex != -1 && !cursor.isNull(columnIndexcacheIndex)) {
            model.setCacheIndex(cursor.getInt(columnIndexcacheIndex));
        } else {
            model.setCacheIndex(0);
        }

        int columnIndexuserId = cursor.getColumnIndex("userId");
        if (columnIndexuserId != -1 && !cursor.isNull(columnIndexuserId)) {
            model.setUserId(cursor.getString(columnIndexuserId));
        } else {
            model.setUserId(null);
        }

    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        loadFromCursor(cursor, (FollowDataModel) model);
    }

    /**
     * Stores the generated key as rowId via intValue.
     */
    public final void assignRowId(FollowDataModel model, Number number) {
        model.setRowId(number.intValue());
    }

    /**
     * SQLite parameter indices are 1-based, so with i at 0 the values land at 1 to 4. The ? order
     * in getInsertStatementQuery fixes which value goes where.
     */
    public final void bindStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, FollowDataModel model, int i) {
        if (model.getCateId() != null) {
            sqLiteStatement.bindString(i + 1, model.getCateId());
        } else {
            sqLiteStatement.bindNull(i + 1);
        }

        if (model.getCateData() != null) {
            sqLiteStatement.bindString(i + 2, model.getCateData());
        } else {
            sqLiteStatement.bindNull(i + 2);
        }

        // Bound with bindLong since cacheIndex is numeric; never bound as NULL.
        sqLiteStatement.bindLong(i + 3, model.getCacheIndex());

        if (model.getUserId() != null) {
            sqLiteStatement.bindString(i + 4, model.getUserId());
        } else {
            sqLiteStatement.bindNull(i + 4);
        }

    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, com.raizlabs.android.dbflow.structure.Model model, int i) {
        bindStatement(sqLiteStatement, (FollowDataModel) model, i);
    }

    @Override
    public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number number) {
        assignRowId((FollowDataModel) model, number);
    }

    /**
     * Returns false without a query for a rowId of 0 or less. Otherwise it counts rows whose _id
     * equals rowId and returns true when at least one exists.
     */
    public final boolean exists(FollowDataModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return model.getRowId() > 0 && new com.raizlabs.android.dbflow.sql.language.Select(
                com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).
                from(FollowDataModel.class).where(rowIdCondition(model)).count(wrapper) > 0L;
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((FollowDataModel) model, wrapper);
    }

    /**
     * Includes _id, unlike the insert statement, so ContentValues-based writes carry the model's
     * key.
     */
    public final void putAllValues(ContentValues values, FollowDataModel model) {
        values.put(FollowDataColumns.rowIdColumn.getCursorKey(), model.getRowId());
        putModelValues(values, model);

    }

    public final FollowDataModel createModel() {
        return new FollowDataModel();
    }

    /**
     * Condition _id = rowId, shared by exists and by getPrimaryConditionClause as DBFlow's primary
     * key clause.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup rowIdCondition(FollowDataModel model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(FollowDataColumns.rowIdColumn.eq(model.getRowId()));
        return clause;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return rowIdCondition((FollowDataModel) model);
    }

    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return createModel();
    }
}

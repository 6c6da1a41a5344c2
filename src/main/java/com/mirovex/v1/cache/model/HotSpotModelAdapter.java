/*
 * Maps HotSpotModel objects to and from the `HotSpotModel` SQLite table for DBFlow. It stores
 * videoId in cateId, jsonData in cateData, hotCount in cacheIndex and actionType in actionType,
 * keyed by an auto-incremented _id. Each overridden library hook casts the generic Model and
 * forwards to a typed final method, and those typed methods hold all of the mapping. Writes use
 * either ContentValues (fillContentValues, fillContentValuesWithId) or the prepared INSERT, whose
 * placeholders bindInsertValues fills in the same column order. Reads go through readFromCursor,
 * and existence checks are keyed on rowId through getPrimaryConditionClause.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class HotSpotModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    /**
     * The holder argument is not used; only the database definition reaches the base adapter.
     */
    public HotSpotModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<HotSpotModel> getModelClass() {
        return HotSpotModel.class;
    }

    /**
     * Writes the four data columns but never _id. A null videoId or jsonData is put as an explicit
     * SQL NULL rather than left out, so an update built from these values clears the stored text.
     */
    public final void fillContentValues(ContentValues contentValues, HotSpotModel model) {
        if (model.getVideoId() != null) {
            contentValues.put(HotSpotModelProperties.cateIdProperty.getCursorKey(), model.getVideoId());
        } else {
            contentValues.putNull(HotSpotModelProperties.cateIdProperty.getCursorKey());
        }
        if (model.getJsonData() != null) {
            contentValues.put(HotSpotModelProperties.cateDataProperty.getCursorKey(), model.getJsonData());
        } else {
            contentValues.putNull(HotSpotModelProperties.cateDataProperty.getCursorKey());
        }
        contentValues.put(HotSpotModelProperties.cacheIndexProperty.getCursorKey(), Integer.valueOf(model.getHotCount()));
        contentValues.put(HotSpotModelProperties.actionTypeProperty.getCursorKey(), Integer.valueOf(model.getActionType()));
    }

    /**
     * Adds _id to the data columns so the ContentValues describe the whole row, including its key.
     */
    public final void fillContentValuesWithId(ContentValues contentValues, HotSpotModel model) {
        contentValues.put(HotSpotModelProperties.rowIdProperty.getCursorKey(), Integer.valueOf(model.getRowId()));
        fillContentValues(contentValues, model);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        fillContentValuesWithId(contentValues, (HotSpotModel) model);
    }

    /**
     * Fills every field and falls back to 0 or null when a column is absent from the projection
     * (getColumnIndex returns -1) or holds NULL. For example, a cursor selecting only _id and
     * cateId leaves hotCount and actionType at 0 and jsonData null. The cursor must already be
     * positioned on a row.
     */
    public final void readFromCursor(Cursor cursor, HotSpotModel model) {
        int index = cursor.getColumnIndex("_id");
        if (index != -1 && !cursor.isNull(index)) {
            model.setRowId(cursor.getInt(index));
        } else {
            model.setRowId(0);
        }
        index = cursor.getColumnIndex("cateId");
        if (index != -1 && !cursor.isNull(index)) {
            model.setVideoId(cursor.getString(index));
        } else {
            model.setVideoId(null);
        }
        index = cursor.getColumnIndex("cateData");
        if (index != -1 && !cursor.isNull(index)) {
            model.setJsonData(cursor.getString(index));
        } else {
            model.setJsonData(null);
        }
        index = cursor.getColumnIndex("cacheIndex");
        if (index != -1 && !cursor.isNull(index)) {
            model.setHotCount(cursor.getInt(index));
        } else {
            model.setHotCount(0);
        }
        index = cursor.getColumnIndex("actionType");
        if (index != -1 && !cursor.isNull(index)) {
            model.setActionType(cursor.getInt(index));
        } else {
            model.setActionType(0);
        }
    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        readFromCursor(cursor, (HotSpotModel) model);
    }

    /**
     * Stores the generated key back into the model; the INSERT omits _id, so this is how the model
     * learns its rowId. intValue() keeps only the low 32 bits of a larger id.
     */
    public final void setAutoIncrementId(HotSpotModel model, Number object) {
        model.setRowId(object.intValue());
    }

    @Override
    public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number object) {
        setAutoIncrementId((HotSpotModel) model, object);
    }

    /**
     * Positions start+1 to start+4 match the four ? in getInsertStatementQuery, in the order
     * cateId, cateData, cacheIndex, actionType. With start 0, videoId binds to 1 and actionType to
     * 4. Reordering either side breaks the mapping.
     */
    public final void bindInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement databaseStatement, HotSpotModel model, int start) {
        if (model.getVideoId() != null) {
            databaseStatement.bindString(start + 1, model.getVideoId());
        } else {
            databaseStatement.bindNull(start + 1);
        }
        if (model.getJsonData() != null) {
            databaseStatement.bindString(start + 2, model.getJsonData());
        } else {
            databaseStatement.bindNull(start + 2);
        }
        databaseStatement.bindLong(start + 3, model.getHotCount());
        databaseStatement.bindLong(start + 4, model.getActionType());
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement databaseStatement, com.raizlabs.android.dbflow.structure.Model model, int start) {
        bindInsertValues(databaseStatement, (HotSpotModel) model, start);
    }

    /**
     * A rowId of 0 or less, which readFromCursor gives when _id is missing, returns false without
     * touching the database. Otherwise it counts rows whose _id equals rowId.
     */
    public final boolean existsInDatabase(HotSpotModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        boolean exists = model.getRowId() > 0;
        if (exists) {
            exists = new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]))
                    .from(HotSpotModel.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{getPrimaryConditionClause(model)}).count(databaseWrapper) > 0;
        }
        return exists;
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        return existsInDatabase((HotSpotModel) model, databaseWrapper);
    }

    /**
     * Builds the single condition _id = rowId; existsInDatabase uses it, and the override below
     * hands it to the library.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(HotSpotModel model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause2 = clause;
        clause2.and(HotSpotModelProperties.rowIdProperty.eq(model.getRowId()));
        return clause2;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return getPrimaryConditionClause((HotSpotModel) model);
    }

    public final HotSpotModel createModel() {
        return new HotSpotModel();
    }

    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return createModel();
    }

    @Override
    public final String getTableName() {
        return "`HotSpotModel`";
    }

    /**
     * _id is left out so SQLite's AUTOINCREMENT assigns it; the value returns through
     * setAutoIncrementId.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT OR REPLACE INTO `HotSpotModel`(`cateId`,`cateData`,`cacheIndex`,`actionType`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // raising an error.
        return "CREATE TABLE IF NOT EXISTS `HotSpotModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`cateId` TEXT,`cateData` TEXT,`cacheIndex` INTEGER,`actionType` INTEGER);";
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }
}

/*
 * Maps IndexCategoryModel objects to the `IndexCategoryModel` SQLite table for DBFlow: cateId and
 * cateData as TEXT and hits in cacheIndex, keyed by an auto-incremented _id. Each overridden
 * library hook casts the generic Model and forwards to a typed final method that does the mapping.
 * ContentValues keys and the _id condition come from CateCacheProperties, while the cursor reads
 * and SQL strings name the columns literally, so both must agree for reads and writes to reach the
 * same columns.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class IndexCategoryModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    /**
     * The holder argument is not used; only the database definition reaches the base adapter.
     */
    public IndexCategoryModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<IndexCategoryModel> getModelClass() {
        return IndexCategoryModel.class;
    }

    /**
     * Writes the three data columns but never _id. Null strings are put as explicit NULLs, and
     * hits goes to cacheIndexColumn, the column the slot queries in IndexCategoryModel filter on.
     */
    public final void fillContentValues(ContentValues contentValues, IndexCategoryModel model) {
        if (model.getCateId() != null) {
            contentValues.put(CateCacheProperties.cateIdColumn.getCursorKey(), model.getCateId());
        } else {
            contentValues.putNull(CateCacheProperties.cateIdColumn.getCursorKey());
        }
        if (model.getCateData() != null) {
            contentValues.put(CateCacheProperties.cateDataColumn.getCursorKey(), model.getCateData());
        } else {
            contentValues.putNull(CateCacheProperties.cateDataColumn.getCursorKey());
        }
        contentValues.put(CateCacheProperties.cacheIndexColumn.getCursorKey(), Integer.valueOf(model.getHits()));
    }

    /**
     * Adds _id to the data columns so the ContentValues describe the whole row, including its key.
     */
    public final void fillContentValuesWithId(ContentValues contentValues, IndexCategoryModel model) {
        contentValues.put(CateCacheProperties.idColumn.getCursorKey(), Integer.valueOf(model.getRowId()));
        fillContentValues(contentValues, model);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        fillContentValuesWithId(contentValues, (IndexCategoryModel) model);
    }

    /**
     * Absent or NULL columns fall back to 0 or null. A row stored with cateData NULL reads back as
     * null, while the "" written by rebalanceCategories reads back as an empty string. A missing
     * _id gives rowId 0, which makes the model look unsaved to the save-or-update branches.
     */
    public final void readFromCursor(Cursor cursor, IndexCategoryModel model) {
        int index = cursor.getColumnIndex("_id");
        if (index != -1 && !cursor.isNull(index)) {
            model.setRowId(cursor.getInt(index));
        } else {
            model.setRowId(0);
        }
        index = cursor.getColumnIndex("cateId");
        if (index != -1 && !cursor.isNull(index)) {
            model.setCateId(cursor.getString(index));
        } else {
            model.setCateId(null);
        }
        index = cursor.getColumnIndex("cateData");
        if (index != -1 && !cursor.isNull(index)) {
            model.setCateData(cursor.getString(index));
        } else {
            model.setCateData(null);
        }
        index = cursor.getColumnIndex("cacheIndex");
        if (index != -1 && !cursor.isNull(index)) {
            model.setHits(cursor.getInt(index));
        } else {
            model.setHits(0);
        }
    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        readFromCursor(cursor, (IndexCategoryModel) model);
    }

    /**
     * Stores the key SQLite generated, since the INSERT omits _id; intValue() keeps only the low
     * 32 bits.
     */
    public final void setAutoIncrementId(IndexCategoryModel model, Number object) {
        model.setRowId(object.intValue());
    }

    @Override
    public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number object) {
        setAutoIncrementId((IndexCategoryModel) model, object);
    }

    /**
     * Positions start+1 to start+3 match the three ? in getInsertStatementQuery: cateId, cateData,
     * then hits.
     */
    public final void bindInsertValues(com.raizlabs.android.dbflow.structure.database.DatabaseStatement databaseStatement, IndexCategoryModel model, int start) {
        if (model.getCateId() != null) {
            databaseStatement.bindString(start + 1, model.getCateId());
        } else {
            databaseStatement.bindNull(start + 1);
        }
        if (model.getCateData() != null) {
            databaseStatement.bindString(start + 2, model.getCateData());
        } else {
            databaseStatement.bindNull(start + 2);
        }
        databaseStatement.bindLong(start + 3, model.getHits());
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement databaseStatement, com.raizlabs.android.dbflow.structure.Model model, int start) {
        bindInsertValues(databaseStatement, (IndexCategoryModel) model, start);
    }

    /**
     * A rowId of 0 or less returns false without touching the database; otherwise it counts rows
     * with that _id.
     */
    public final boolean existsInDatabase(IndexCategoryModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        boolean exists = model.getRowId() > 0;
        if (exists) {
            exists = new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]))
                    .from(IndexCategoryModel.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{getPrimaryConditionClause(model)}).count(databaseWrapper) > 0;
        }
        return exists;
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
        return existsInDatabase((IndexCategoryModel) model, databaseWrapper);
    }

    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(IndexCategoryModel model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause2 = clause;
        clause2.and(CateCacheProperties.idColumn.eq(model.getRowId()));
        return clause2;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return getPrimaryConditionClause((IndexCategoryModel) model);
    }

    public final IndexCategoryModel createModel() {
        return new IndexCategoryModel();
    }

    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return createModel();
    }

    @Override
    public final String getTableName() {
        return "`IndexCategoryModel`";
    }

    @Override
    public final String getInsertStatementQuery() {
        // _id is left out so AUTOINCREMENT assigns it, and the new key comes back through
        // setAutoIncrementId.
        return "INSERT OR REPLACE INTO `IndexCategoryModel`(`cateId`,`cateData`,`cacheIndex`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // raising an error.
        return "CREATE TABLE IF NOT EXISTS `IndexCategoryModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`cateId` TEXT,`cateData` TEXT,`cacheIndex` INTEGER);";
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }
}

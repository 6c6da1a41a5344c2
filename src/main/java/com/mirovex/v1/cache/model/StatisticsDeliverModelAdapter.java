/*
 * Maps StatisticsDeliverModel objects to and from their SQLite table for DBFlow. Untyped overrides
 * cast to StatisticsDeliverModel and delegate to typed final methods. Inserts bind data and type
 * while SQLite assigns _id, which updateAutoIncrement copies into deliverId; the _id = deliverId
 * clause drives the existence check. With no UNIQUE column, INSERT OR REPLACE meets no conflict on
 * insert, so each executed insert adds a new row.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class StatisticsDeliverModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * The holder argument is ignored; only the database definition reaches the superclass.
   */
  public StatisticsDeliverModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }


  /**
   * Produces the single-term clause _id = deliverId shared by getPrimaryConditionClause and
   * existsInDatabase.
   */
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup createPrimaryCondition(StatisticsDeliverModel model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(StatisticsDeliverModelProperties.idColumn.eq(model.getDeliverId()));
    return clause;
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
    return createPrimaryCondition((StatisticsDeliverModel) model);
  }

  @Override
  public final Class<StatisticsDeliverModel> getModelClass() {
    return StatisticsDeliverModel.class;
  }

  /**
   * data is written as NULL when absent, while type is written unconditionally, so a type never
   * set is stored as 0.
   */
  public final void fillContentValues(ContentValues values, StatisticsDeliverModel model) {
    if (model.getData() != null) {
      values.put(StatisticsDeliverModelProperties.dataColumn.getCursorKey(), model.getData());
    } else {
      values.putNull(StatisticsDeliverModelProperties.dataColumn.getCursorKey());
    }

    values.put(StatisticsDeliverModelProperties.typeColumn.getCursorKey(), model.getType());
  }

  // The untyped variant writes the _id column as well
  @Override
  public void bindToContentValues(ContentValues values, com.raizlabs.android.dbflow.structure.Model model) {
    fillContentValuesWithId(values, (StatisticsDeliverModel) model);
  }

  /**
   * A missing or NULL column resets its field rather than keeping a previous value: 0 for
   * deliverId and type, null for data, so a reused model carries nothing stale.
   */
  public final void loadFromCursor(Cursor cursor, StatisticsDeliverModel model) {
    int index_deliverId = cursor.getColumnIndex("_id");
    if(index_deliverId != -1 && !cursor.isNull(index_deliverId)) {
      model.setDeliverId(cursor.getInt(index_deliverId));
    } else {
      model.setDeliverId(0);
    }

    int index_data = cursor.getColumnIndex("data");
    if(index_data != -1 && !cursor.isNull(index_data)) {
      model.setData(cursor.getString(index_data));
    } else {
      model.setData(null);
    }

    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getInt(index_type));
    } else {
      model.setType(0);
    }

  }

  @Override
  public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
    loadFromCursor(cursor, (StatisticsDeliverModel) model);
  }

  /**
   * Narrows the database-assigned row id to int with intValue().
   */
  public final void setAutoIncrementId(StatisticsDeliverModel model, Number id) {
    model.setDeliverId(id.intValue());
  }

  /**
   * Positions follow the column list of the insert query: data at 1 + start, type at 2 + start;
   * with start 0, a model with null data and type 3 binds NULL then 3.
   */
  public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, StatisticsDeliverModel model, int start) {
    if (model.getData() != null) {
      statement.bindString(1 + start, model.getData());
    } else {
      statement.bindNull(1 + start);
    }
    statement.bindLong(2 + start, model.getType());
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
    bindToStatement(statement, (StatisticsDeliverModel) model, start);
  }

  @Override
  public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number id) {
    setAutoIncrementId((StatisticsDeliverModel) model, id);
  }

  /**
   * A deliverId of 0 or below returns false with no query; otherwise it counts rows matching the
   * primary condition and returns true when the count is above zero.
   */
  public final boolean existsInDatabase(StatisticsDeliverModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return model.getDeliverId() > 0 && new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).from(StatisticsDeliverModel.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{createPrimaryCondition(model)}).count(database) > 0;
  }

  @Override
  public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return existsInDatabase((StatisticsDeliverModel) model, database);
  }

  @Override
  public final String getTableName() {
    return "`StatisticsDeliverModel`";
  }

  public final void fillContentValuesWithId(ContentValues values, StatisticsDeliverModel model) {
    values.put(StatisticsDeliverModelProperties.idColumn.getCursorKey(), model.getDeliverId());
    fillContentValues(values, model);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT OR REPLACE INTO `StatisticsDeliverModel`(`data`,`type`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // type is declared INTEGER and bound with bindLong, matching the int field widened to long.
    return "CREATE TABLE IF NOT EXISTS `StatisticsDeliverModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`data` TEXT,`type` INTEGER);";
  }

  public final StatisticsDeliverModel newModel() {
    return new StatisticsDeliverModel();
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public com.raizlabs.android.dbflow.structure.Model newInstance() {
    return newModel();
  }

}

/*
 * Maps SearchModel objects to and from the SearchModel SQLite table for DBFlow. Each untyped
 * override casts its Model to SearchModel and forwards to a typed final method, so a model of
 * another type fails the cast. Inserts bind only keyWord and let SQLite assign _id, which
 * updateAutoIncrement writes back into searchId. The existence check and the primary condition
 * both key on that id.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class SearchModelAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * The holder argument is ignored; only the database definition reaches the superclass.
   */
  public SearchModelAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }


  /**
   * Builds the one-term clause _id = searchId, shared by getPrimaryConditionClause and
   * existsInDatabase; a model whose id is still 0 yields _id = 0.
   */
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup createPrimaryCondition(SearchModel model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(SearchModelProperties.idColumn.eq(model.getSearchId()));
    return clause;
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
    return createPrimaryCondition((SearchModel) model);
  }

  @Override
  public final Class<SearchModel> getModelClass() {
    return SearchModel.class;
  }

  /**
   * A null keyword is written as an explicit SQL NULL rather than omitted, so the column is
   * cleared instead of keeping an old value.
   */
  public final void fillContentValues(ContentValues values, SearchModel model) {
    if (model.getKeyWord() != null) {
      values.put(SearchModelProperties.keyWordColumn.getCursorKey(), model.getKeyWord());
    } else {
      values.putNull(SearchModelProperties.keyWordColumn.getCursorKey());
    }

  }

  // The untyped variant writes the _id column as well
  @Override
  public void bindToContentValues(ContentValues values, com.raizlabs.android.dbflow.structure.Model model) {
    fillContentValuesWithId(values, (SearchModel) model);
  }

  /**
   * Columns are found by name, so their order in the cursor does not matter; a column absent from
   * the projection (index -1) or holding NULL resets the id to 0 and the keyword to null.
   */
  public final void loadFromCursor(Cursor cursor, SearchModel model) {
    int index_searchId = cursor.getColumnIndex("_id");
    if(index_searchId != -1 && !cursor.isNull(index_searchId)) {
      model.setSearchId(cursor.getInt(index_searchId));
    } else {
      model.setSearchId(0);
    }

    int index_keyWord = cursor.getColumnIndex("keyWord");
    if(index_keyWord != -1 && !cursor.isNull(index_keyWord)) {
      model.setKeyWord(cursor.getString(index_keyWord));
    } else {
      model.setKeyWord(null);
    }

  }

  @Override
  public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
    loadFromCursor(cursor, (SearchModel) model);
  }

  /**
   * The database hands back the new row id as a Number; intValue() narrows it to fit the int
   * searchId.
   */
  public final void setAutoIncrementId(SearchModel model, Number id) {
    model.setSearchId(id.intValue());
  }

  /**
   * Binds the single ? of getInsertStatementQuery; start offsets the index so these values can
   * follow others, e.g. start 0 binds keyWord at position 1.
   */
  public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SearchModel model, int start) {
    if (model.getKeyWord() != null) {
      statement.bindString(1 + start, model.getKeyWord());
    } else {
      statement.bindNull(1 + start);
    }
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
    bindToStatement(statement, (SearchModel) model, start);
  }

  @Override
  public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number id) {
    setAutoIncrementId((SearchModel) model, id);
  }

  /**
   * An id of 0 or below returns false without touching the database; otherwise it runs SELECT
   * COUNT(*) FROM SearchModel WHERE _id = id and reports whether any row matched.
   */
  public final boolean existsInDatabase(SearchModel model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return model.getSearchId() > 0 && new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).from(SearchModel.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{createPrimaryCondition(model)}).count(database) > 0;
  }

  @Override
  public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return existsInDatabase((SearchModel) model, database);
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so it can be spliced directly into SQL text.
    return "`SearchModel`";
  }

  public final void fillContentValuesWithId(ContentValues values, SearchModel model) {
    values.put(SearchModelProperties.idColumn.getCursorKey(), model.getSearchId());
    fillContentValues(values, model);
  }

  @Override
  public final String getInsertStatementQuery() {
    // _id is omitted so SQLite assigns it. The statement's OR REPLACE overrides keyWord's UNIQUE
    // ON CONFLICT FAIL: saving a keyword already stored deletes the old row and inserts a new one
    // with a fresh _id.
    return "INSERT OR REPLACE INTO `SearchModel`(`keyWord`) VALUES (?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `SearchModel`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`keyWord` TEXT UNIQUE ON CONFLICT FAIL);";
  }

  public final SearchModel newModel() {
    return new SearchModel();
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

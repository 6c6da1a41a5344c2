/*
 * Maps UgcVideoBean objects to and from the UgcVideoBean SQLite table for DBFlow, covering eleven
 * data columns plus the auto-increment _id. Untyped overrides cast to UgcVideoBean and delegate to
 * typed final methods. One column order is shared by getInsertStatementQuery, bindToStatement and
 * getCreationQuery, so adding or moving a column means changing all three along with
 * fillContentValues, loadFromCursor and UgcVideoBeanProperties. SQLite assigns _id on insert, and
 * updateAutoIncrement copies it back through setId.
 */
package com.mirovex.v1.cache.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

public final class UgcVideoBeanAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * The holder argument is ignored; only the database definition reaches the superclass.
   */
  public UgcVideoBeanAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }


  /**
   * Builds _id = getId(), the clause behind getPrimaryConditionClause and existsInDatabase.
   */
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup createPrimaryCondition(UgcVideoBean model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(UgcVideoBeanProperties.idColumn.eq(model.getId()));
    return clause;
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
    return createPrimaryCondition((UgcVideoBean) model);
  }

  @Override
  public final Class<UgcVideoBean> getModelClass() {
    return UgcVideoBean.class;
  }

  /**
   * The nine text fields each pass a null check and are written as SQL NULL when absent, so an
   * update clears them; uploadStatus and timestamp are put without a check. _id is written only by
   * fillContentValuesWithId.
   */
  public final void fillContentValues(ContentValues values, UgcVideoBean model) {
    if (model.getTitle() != null) {
      values.put(UgcVideoBeanProperties.titleColumn.getCursorKey(), model.getTitle());
    } else {
      values.putNull(UgcVideoBeanProperties.titleColumn.getCursorKey());
    }

    if (model.getDuration() != null) {
      values.put(UgcVideoBeanProperties.durationColumn.getCursorKey(), model.getDuration());
    } else {
      values.putNull(UgcVideoBeanProperties.durationColumn.getCursorKey());
    }

    if (model.getCoverUrl() != null) {
      values.put(UgcVideoBeanProperties.coverUrlColumn.getCursorKey(), model.getCoverUrl());
    } else {
      values.putNull(UgcVideoBeanProperties.coverUrlColumn.getCursorKey());
    }

    if (model.getPlayUrl() != null) {
      values.put(UgcVideoBeanProperties.playUrlColumn.getCursorKey(), model.getPlayUrl());
    } else {
      values.putNull(UgcVideoBeanProperties.playUrlColumn.getCursorKey());
    }

    // width and height are handled as strings and stored in TEXT columns, not as numbers.
    if (model.getWidth() != null) {
      values.put(UgcVideoBeanProperties.widthColumn.getCursorKey(), model.getWidth());
    } else {
      values.putNull(UgcVideoBeanProperties.widthColumn.getCursorKey());
    }

    if (model.getHeight() != null) {
      values.put(UgcVideoBeanProperties.heightColumn.getCursorKey(), model.getHeight());
    } else {
      values.putNull(UgcVideoBeanProperties.heightColumn.getCursorKey());
    }

    if (model.getAfterCompressLocalFilePath() != null) {
      values.put(UgcVideoBeanProperties.afterCompressLocalFilePathColumn.getCursorKey(), model.getAfterCompressLocalFilePath());
    } else {
      values.putNull(UgcVideoBeanProperties.afterCompressLocalFilePathColumn.getCursorKey());
    }

    // No null branch for uploadStatus: its value goes straight into the INTEGER column.
    values.put(UgcVideoBeanProperties.uploadStatusColumn.getCursorKey(), model.getUploadStatus());

    if (model.getVideoId() != null) {
      values.put(UgcVideoBeanProperties.videoIdColumn.getCursorKey(), model.getVideoId());
    } else {
      values.putNull(UgcVideoBeanProperties.videoIdColumn.getCursorKey());
    }

    if (model.getContentId() != null) {
      values.put(UgcVideoBeanProperties.contentIdColumn.getCursorKey(), model.getContentId());
    } else {
      values.putNull(UgcVideoBeanProperties.contentIdColumn.getCursorKey());
    }

    // timestamp comes last, matching its place in the table and insert column lists.
    values.put(UgcVideoBeanProperties.timestampColumn.getCursorKey(), model.getTimestamp());
  }

  // The untyped variant writes the _id column as well
  @Override
  public void bindToContentValues(ContentValues values, com.raizlabs.android.dbflow.structure.Model model) {
    fillContentValuesWithId(values, (UgcVideoBean) model);
  }

  /**
   * Each column is looked up by name, so cursor column order does not matter. When a column is
   * absent (index -1) or NULL, the field is reset: null for strings, 0 for _id and uploadStatus,
   * 0L for timestamp.
   */
  public final void loadFromCursor(Cursor cursor, UgcVideoBean model) {
    int index__id = cursor.getColumnIndex("_id");
    if(index__id != -1 && !cursor.isNull(index__id)) {
      model.setId(cursor.getInt(index__id));
    } else {
      model.setId(0);
    }

    int index_title = cursor.getColumnIndex("title");
    if(index_title != -1 && !cursor.isNull(index_title)) {
      model.setTitle(cursor.getString(index_title));
    } else {
      model.setTitle(null);
    }

    // duration is read as a string, matching its TEXT declaration.
    int index_duration = cursor.getColumnIndex("duration");
    if(index_duration != -1 && !cursor.isNull(index_duration)) {
      model.setDuration(cursor.getString(index_duration));
    } else {
      model.setDuration(null);
    }

    int index_coverUrl = cursor.getColumnIndex("coverUrl");
    if(index_coverUrl != -1 && !cursor.isNull(index_coverUrl)) {
      model.setCoverUrl(cursor.getString(index_coverUrl));
    } else {
      model.setCoverUrl(null);
    }

    int index_playUrl = cursor.getColumnIndex("playUrl");
    if(index_playUrl != -1 && !cursor.isNull(index_playUrl)) {
      model.setPlayUrl(cursor.getString(index_playUrl));
    } else {
      model.setPlayUrl(null);
    }

    int index_width = cursor.getColumnIndex("width");
    if(index_width != -1 && !cursor.isNull(index_width)) {
      model.setWidth(cursor.getString(index_width));
    } else {
      model.setWidth(null);
    }

    int index_height = cursor.getColumnIndex("height");
    if(index_height != -1 && !cursor.isNull(index_height)) {
      model.setHeight(cursor.getString(index_height));
    } else {
      model.setHeight(null);
    }

    int index_afterCompressLocalFilePath = cursor.getColumnIndex("afterCompressLocalFilePath");
    if(index_afterCompressLocalFilePath != -1 && !cursor.isNull(index_afterCompressLocalFilePath)) {
      model.setAfterCompressLocalFilePath(cursor.getString(index_afterCompressLocalFilePath));
    } else {
      model.setAfterCompressLocalFilePath(null);
    }

    int index_uploadStatus = cursor.getColumnIndex("uploadStatus");
    if(index_uploadStatus != -1 && !cursor.isNull(index_uploadStatus)) {
      model.setUploadStatus(cursor.getInt(index_uploadStatus));
    } else {
      model.setUploadStatus(0);
    }

    int index_videoId = cursor.getColumnIndex("videoId");
    if(index_videoId != -1 && !cursor.isNull(index_videoId)) {
      model.setVideoId(cursor.getString(index_videoId));
    } else {
      model.setVideoId(null);
    }

    int index_contentId = cursor.getColumnIndex("contentId");
    if(index_contentId != -1 && !cursor.isNull(index_contentId)) {
      model.setContentId(cursor.getString(index_contentId));
    } else {
      model.setContentId(null);
    }

    // Read with getLong because the timestamp column can hold a 64-bit value that getInt would
    // truncate.
    int index_timestamp = cursor.getColumnIndex("timestamp");
    if(index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      model.setTimestamp(cursor.getLong(index_timestamp));
    } else {
      model.setTimestamp(0L);
    }

  }

  @Override
  public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
    loadFromCursor(cursor, (UgcVideoBean) model);
  }

  /**
   * Narrows the row id SQLite returns to int for setId.
   */
  public final void setAutoIncrementId(UgcVideoBean model, Number id) {
    model.setId(id.intValue());
  }

  /**
   * Binds the eleven ? of getInsertStatementQuery in its column order, each index offset by start.
   * With start 0, title is 1, uploadStatus 8, videoId 9 and timestamp 11; with start 2 they shift
   * to 3, 10, 11 and 13. Null strings bind SQL NULL.
   */
  public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, UgcVideoBean model, int start) {
    if (model.getTitle() != null) {
      statement.bindString(1 + start, model.getTitle());
    } else {
      statement.bindNull(1 + start);
    }

    if (model.getDuration() != null) {
      statement.bindString(2 + start, model.getDuration());
    } else {
      statement.bindNull(2 + start);
    }

    if (model.getCoverUrl() != null) {
      statement.bindString(3 + start, model.getCoverUrl());
    } else {
      statement.bindNull(3 + start);
    }

    if (model.getPlayUrl() != null) {
      statement.bindString(4 + start, model.getPlayUrl());
    } else {
      statement.bindNull(4 + start);
    }

    if (model.getWidth() != null) {
      statement.bindString(5 + start, model.getWidth());
    } else {
      statement.bindNull(5 + start);
    }

    if (model.getHeight() != null) {
      statement.bindString(6 + start, model.getHeight());
    } else {
      statement.bindNull(6 + start);
    }

    if (model.getAfterCompressLocalFilePath() != null) {
      statement.bindString(7 + start, model.getAfterCompressLocalFilePath());
    } else {
      statement.bindNull(7 + start);
    }

    // uploadStatus is widened to long by bindLong and has no NULL case.
    statement.bindLong(8 + start, model.getUploadStatus());

    if (model.getVideoId() != null) {
      statement.bindString(9 + start, model.getVideoId());
    } else {
      statement.bindNull(9 + start);
    }

    if (model.getContentId() != null) {
      statement.bindString(10 + start, model.getContentId());
    } else {
      statement.bindNull(10 + start);
    }

    // The last placeholder; its index, 11 + start, must stay equal to the column count of the
    // insert query.
    statement.bindLong(11 + start, model.getTimestamp());
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
    bindToStatement(statement, (UgcVideoBean) model, start);
  }

  @Override
  public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number id) {
    setAutoIncrementId((UgcVideoBean) model, id);
  }

  /**
   * An id of 0 or below returns false at once; otherwise a COUNT over rows whose _id equals
   * getId() decides whether the row is stored.
   */
  public final boolean existsInDatabase(UgcVideoBean model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return model.getId() > 0 && new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).from(UgcVideoBean.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{createPrimaryCondition(model)}).count(database) > 0;
  }

  @Override
  public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
    return existsInDatabase((UgcVideoBean) model, database);
  }

  @Override
  public final String getTableName() {
    return "`UgcVideoBean`";
  }

  /**
   * Puts the _id value first, then delegates to fillContentValues for the other eleven columns.
   */
  public final void fillContentValuesWithId(ContentValues values, UgcVideoBean model) {
    values.put(UgcVideoBeanProperties.idColumn.getCursorKey(), model.getId());
    fillContentValues(values, model);
  }

  @Override
  public final String getInsertStatementQuery() {
    // _id is omitted so SQLite picks it; OR REPLACE acts only on a conflict, and with no UNIQUE
    // column besides the key, each executed insert adds a row.
    return "INSERT OR REPLACE INTO `UgcVideoBean`(`title`,`duration`,`coverUrl`,`playUrl`,`width`,`height`,`afterCompressLocalFilePath`,`uploadStatus`,`videoId`,`contentId`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // duration, width and height are TEXT; uploadStatus and timestamp are INTEGER, which SQLite
    // stores in up to 64 bits.
    return "CREATE TABLE IF NOT EXISTS `UgcVideoBean`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`title` TEXT,`duration` TEXT,`coverUrl` TEXT,`playUrl` TEXT,`width` TEXT,`height` TEXT,`afterCompressLocalFilePath` TEXT,`uploadStatus` INTEGER,`videoId` TEXT,`contentId` TEXT,`timestamp` INTEGER);";
  }

  public final UgcVideoBean newModel() {
    return new UgcVideoBean();
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // Reports REPLACE as the conflict action DBFlow applies to updates of this table.
    return ConflictAction.REPLACE;
  }

  @Override
  public com.raizlabs.android.dbflow.structure.Model newInstance() {
    return newModel();
  }

}

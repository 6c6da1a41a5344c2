/*
 * Maps LocalMessage objects to and from rows of the LocalMessageBean table for DBFlow. The untyped
 * overrides cast the model and delegate to typed helpers, which bind insert statements, fill
 * ContentValues, read cursors and build the _id condition. The insert leaves _id out so that
 * SQLite assigns it, and updateAutoIncrement then stores the new id in the model. The column order
 * in getInsertStatementQuery must match the bind order in bindToStatement.
 */
package com.mirovex.v1.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;

/**
 * Maps {@link LocalMessage} to the `LocalMessageBean` table.
 */
public final class LocalMessageAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    /**
     * The DatabaseHolder argument is not used; only the definition is passed to the superclass.
     */
    public LocalMessageAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder databaseHolder,
                               com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<LocalMessage> getModelClass() {
        return LocalMessage.class;
    }

    @Override
    public final String getTableName() {
        return "`LocalMessageBean`";
    }

    @Override
    public void bindToContentValues(ContentValues values, com.raizlabs.android.dbflow.structure.Model model) {
        // Includes _id, unlike the insert statement, so the ContentValues carry the model's
        // current row id.
        putContentValuesWithId(values, (LocalMessage) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        loadFromCursor(cursor, (LocalMessage) model);
    }

    public final void loadFromCursor(Cursor cursor, LocalMessage model) {
        // Each column is looked up by name. A missing column (index -1) or a NULL value gives the
        // default, 0 for ints and null for strings, so a partial projection still yields a usable
        // model.
        int index_RowId = cursor.getColumnIndex("_id");
        if (index_RowId != -1 && !cursor.isNull(index_RowId)) {
            model.setRowId(cursor.getInt(index_RowId));
        } else {
            // Resets the id to 0 so that a reused model object does not keep a stale id.
            model.setRowId(0);
        }
        int index_Text = cursor.getColumnIndex("text");
        if (index_Text != -1 && !cursor.isNull(index_Text)) {
            model.setText(cursor.getString(index_Text));
        } else {
            model.setText(null);
        }
        int index_ShowAt = cursor.getColumnIndex("showAt");
        if (index_ShowAt != -1 && !cursor.isNull(index_ShowAt)) {
            model.setShowAt(cursor.getInt(index_ShowAt));
        } else {
            model.setShowAt(0);
        }
        int index_Click = cursor.getColumnIndex("click");
        if (index_Click != -1 && !cursor.isNull(index_Click)) {
            model.setClick(cursor.getString(index_Click));
        } else {
            model.setClick(null);
        }
        int index_VideoId = cursor.getColumnIndex("videoId");
        if (index_VideoId != -1 && !cursor.isNull(index_VideoId)) {
            model.setVideoId(cursor.getString(index_VideoId));
        } else {
            model.setVideoId(null);
        }
        int index_ContentId = cursor.getColumnIndex("contentId");
        if (index_ContentId != -1 && !cursor.isNull(index_ContentId)) {
            model.setContentId(cursor.getString(index_ContentId));
        } else {
            model.setContentId(null);
        }
    }

    /**
     * A conflicting insert replaces the existing row, which matches INSERT OR REPLACE in
     * getInsertStatementQuery().
     */
    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
        bindToStatement(statement, (LocalMessage) model, start);
    }

    /**
     * Positions are offsets from start. With start 0, text binds to 1, showAt to 2, click to 3,
     * videoId to 4 and contentId to 5, matching the five placeholders in order. _id is not bound,
     * so AUTOINCREMENT picks it.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, LocalMessage model, int start) {
        if (model.getText() != null) {
            statement.bindString(start + 1, model.getText());
        } else {
            statement.bindNull(start + 1);
        }
        // showAt is a primitive int, so it is never bound as NULL; an unset value stores 0.
        statement.bindLong(start + 2, model.getShowAt());
        if (model.getClick() != null) {
            statement.bindString(start + 3, model.getClick());
        } else {
            statement.bindNull(start + 3);
        }
        if (model.getVideoId() != null) {
            statement.bindString(start + 4, model.getVideoId());
        } else {
            statement.bindNull(start + 4);
        }
        if (model.getContentId() != null) {
            statement.bindString(start + 5, model.getContentId());
        } else {
            statement.bindNull(start + 5);
        }
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return existsInDb((LocalMessage) model, wrapper);
    }

    public final boolean existsInDb(LocalMessage model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // The rowId check short-circuits, so an unsaved model with id 0 returns false without
        // running the COUNT query. Otherwise the row exists when COUNT(*) for that _id is above 0.
        return model.getRowId() > 0
                && new com.raizlabs.android.dbflow.sql.language.Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]))
                .from(LocalMessage.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{buildPrimaryCondition(model)}).count(wrapper) > 0;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return buildPrimaryCondition((LocalMessage) model);
    }

    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup buildPrimaryCondition(LocalMessage model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup condition = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        // _id is the only primary key column, so this clause matches at most one row.
        condition.and(LocalMessageTable.rowIdColumn.eq(model.getRowId()));
        return condition;
    }

    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return newModel();
    }

    public final LocalMessage newModel() {
        return new LocalMessage();
    }

    /**
     * Fills every column except _id and writes putNull for null strings, so the ContentValues
     * clear a column instead of omitting it.
     */
    public final void putContentValues(ContentValues values, LocalMessage model) {

        if (model.getText() != null) {
            values.put(LocalMessageTable.textColumn.getCursorKey(), model.getText());
        } else {
            values.putNull(LocalMessageTable.textColumn.getCursorKey());
        }
        values.put(LocalMessageTable.showAtColumn.getCursorKey(), model.getShowAt());
        if (model.getClick() != null) {
            values.put(LocalMessageTable.clickColumn.getCursorKey(), model.getClick());
        } else {
            values.putNull(LocalMessageTable.clickColumn.getCursorKey());
        }
        if (model.getVideoId() != null) {
            values.put(LocalMessageTable.videoIdColumn.getCursorKey(), model.getVideoId());
        } else {
            values.putNull(LocalMessageTable.videoIdColumn.getCursorKey());
        }
        if (model.getContentId() != null) {
            values.put(LocalMessageTable.contentIdColumn.getCursorKey(), model.getContentId());
        } else {
            values.putNull(LocalMessageTable.contentIdColumn.getCursorKey());
        }
    }

    @Override
    public void updateAutoIncrement(com.raizlabs.android.dbflow.structure.Model model, Number id) {
        setRowIdFromNumber((LocalMessage) model, id);
    }

    /**
     * intValue narrows the Number; an id above Integer.MAX_VALUE would wrap to a negative int.
     */
    public final void setRowIdFromNumber(LocalMessage model, Number id) {
        model.setRowId(id.intValue());
    }

    public final void putContentValuesWithId(ContentValues values, LocalMessage model) {
        // Writes _id first, then the other five columns through putContentValues.
        values.put(LocalMessageTable.rowIdColumn.getCursorKey(), model.getRowId());
        putContentValues(values, model);
    }

    @Override
    public final String getInsertStatementQuery() {
        // The REPLACE clause turns a clash on a unique key into delete-then-insert rather than a
        // failure.
        return "INSERT OR REPLACE INTO `LocalMessageBean`(`text`,`showAt`,`click`,`videoId`,`contentId`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes this a no-op when the table already exists. AUTOINCREMENT keeps ids
        // from being reused after deletes.
        return "CREATE TABLE IF NOT EXISTS `LocalMessageBean`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`text` TEXT,`showAt` INTEGER,`click` TEXT,`videoId` TEXT,`contentId` TEXT);";
    }


}

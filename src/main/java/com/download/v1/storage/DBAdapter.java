/*
 * Wraps one SQLite database for the download records. An inner SQLiteOpenHelper creates the three
 * tables on first creation and migrates older schema versions. The outer class holds the opened
 * SQLiteDatabase in a shared field and offers guarded delete, distinct query and transaction
 * helpers. The record operators call openWritable once, then work through these helpers or
 * directly through the database field. Each helper checks the field for null first, so after a
 * failed open the calls do nothing and return 0 or null.
 */
package com.download.v1.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.download.v1.utils.CommonUtils;
import com.briledex.v1.log.Logger2;

/**
 * DB 操作类
 */
class DBAdapter {

    private Context context;
    /**
     * Null until openDatabase succeeds; the record operators call insert and update on it
     * directly, so it must be opened before they run.
     */
    public SQLiteDatabase database;
    private DbHelper helper;

    public DBAdapter(Context context) {
        this.context = context;
        // The database file is download.db at schema version 7; raising the number makes the
        // helper call onUpgrade with the stored version.
        helper = new DbHelper(this.context, "download.db", null, 7);
    }

    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Logger2.debug("DBAdapter", "BaseDBHelper onCreate start...");
            execSqls(sqLiteDatabase, DownloadRecordOperator.createDownloadTableSql, null);
            execSqls(sqLiteDatabase, DownloadRecordOperator.createCacheTableSql, null);
            execSqls(sqLiteDatabase, ShortDownRecordOperator.createTableSql, null);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Logger2.debug("DBAdapter", "BaseDBHelper open");
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Logger2.debug("DBAdapter", "BaseDBHelper onUpgrade from version " + oldVersion + " to " + newVersion);
            // Only stored versions 5 and 6 are migrated, and case 5 falls through into case 6.
            // Example: a version 5 database gains the columns at downloadColumns indices 33 and 34
            // and then the short-download table. A version 6 database only gets that table, and
            // any other old version is left unchanged.
            switch (oldVersion) {
                case 5:
                    String caseSql1 = "alter table download_tbl add column " + DownloadRecordOperator.downloadColumns[33] + " text";
                    execSql(sqLiteDatabase, caseSql1);
                    String caseSql2 = "alter table download_tbl add column " + DownloadRecordOperator.downloadColumns[34] + " text";
                    execSql(sqLiteDatabase, caseSql2);
                    // 从版本 5 升级时同样需要执行版本 6 的升级
                case 6:
                    String caseSql3 = ShortDownRecordOperator.createTableSql;
                    execSqls(sqLiteDatabase, caseSql3, null);
                    break;
            }
        }

        private void execSql(SQLiteDatabase sqLiteDatabase, String sql) {
            execSqls(sqLiteDatabase, sql, null);
        }

        /**
         * Does nothing when the database is null, runs each statement only if it is non-empty, and
         * logs the statement text even when neither ran.
         */
        private void execSqls(SQLiteDatabase sqLiteDatabase, String sql, String extraSql) {
            if (sqLiteDatabase != null) {
                if (!CommonUtils.isEmpty(sql)) {
                    sqLiteDatabase.execSQL(sql);
                }
                if (!CommonUtils.isEmpty(extraSql)) {
                    sqLiteDatabase.execSQL(extraSql);
                }
                Logger2.debug("DBAdapter", "BaseDBHelper exec sql:" + sql
                        + (!CommonUtils.isEmpty(extraSql) ? "\n" + extraSql : ""));
            }
        }
    }

    /**
     * 删除数据库条目
     *
     * @param tableName 表名
     * @param whereStr  删除条件，如果为null，则将删除所有行
     * @param whereArg  参数
     * @return 影响的行数
     */
    public int delete(String tableName, String whereStr, String[] whereArg) {
        int result = 0;
        // A null table name or an unopened database returns 0 without touching anything; an
        // exception from the delete is logged and also yields 0.
        if (database != null && database.isOpen() && tableName != null) {
            try {
                result = database.delete(tableName, whereStr, whereArg);
            } catch (Exception e) {
                Logger2.debug("DBAdapter", "Exception in delete: " + e);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param tableName             表名
     * @param resultStr             要返回的列名，为 null 时返回所有列
     * @param whereStr              查询条件，可包含 ? 占位符
     * @param whereArgs             与 ? 占位符对应的参数
     * @param orderBy               排序字段
     * @return 查询结果（去重），失败或数据库未打开时返回 null
     */
    public Cursor query(String tableName, String[] resultStr, String whereStr, String[] whereArgs, String orderBy) {
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            try {
                // Passing true makes the query distinct, so identical rows collapse into one; the
                // caller owns the returned cursor and must close it.
                cursor = database.query(true, tableName, resultStr, whereStr,
                        whereArgs, null, null, orderBy, null);

            } catch (Exception e) {
                Logger2.debug("DBAdapter", "Exception in query: " + e);
                e.printStackTrace();
            }
        }
        return cursor;
    }


    /**
     * 打开数据库，readable 为 true 时通过 getReadableDatabase 打开；打开失败时 database 为 null
     */
    protected void openDatabase(boolean readable) {
        try {

            // Opens only while the field is null, so a later call with a different readable flag
            // keeps the connection already held.
            if (database == null)
                database = readable ? helper.getReadableDatabase() : helper.getWritableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            database = null;
        }
    }

    /**
     * 数据库未打开时先尝试打开，返回数据库是否处于打开状态
     *
     * @return boolean
     */
    public boolean isDatabaseOpen() {
        boolean isOpen = false;
        // Opens writable on demand, which lets a caller recover from an earlier failed open.
        if (database == null) openDatabase(false);
        if (database != null && database.isOpen()) isOpen = true;
        return isOpen;
    }

    /**
     * 开始一个事务
     */
    protected void beginTransaction() {
        // Callers pair these as begin, optional setTransactionSuccessful, then end in a finally
        // block; ending without the success mark rolls the work back.
        try {
            if (database != null)
                database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置成功事务
     */
    protected void setTransactionSuccessful() {
        try {
            if (database != null)
                database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束一个事务
     */
    protected void endTransaction() {
        try {
            if (database != null)
                database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWritable() {
        openDatabase(false);
    }

}

/*
 * Maps DownloadObject beans to rows of download_tbl and keeps extra per-album text in
 * download_cache, implementing the RecordOperator batch calls used by the background tasks. The
 * column arrays fix both the table layout and the cursor positions. toContentValues writes each
 * field under its column name, and cursorToDownloadObject reads the fields back by index, so the
 * array order, the create statement and the reader must change together. Every write runs inside a
 * transaction on the shared DBAdapter. insertAll and updateAll return how many beans failed,
 * counting the whole batch when an exception leaves the transaction uncommitted.
 */
package com.download.v1.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadExtras;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.utils.CommonUtils;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据读写类
 */
public class DownloadRecordOperator implements RecordOperator {

    /**
     * 基础下载表
     */
    public static final String[] downloadColumns = new String[]{BaseColumns._ID,
            "aId",
            "tId",
            "downloadUrl",
            "imgUrl",
            "downloadFileDir",
            "fileName",
            "fileSize",
            "soForSize",
            "videoDuration",
            "paused_reason",
            "display_type",
            "errorCode",
            "status",
            "progress",
            "source",
            "seq",
            "downloadWay",
            "addTime",
            "needdel",
            "etag",
            "btFiles",
            "ytVid",
            "ytCode",
            "type",
            "showName",
            "webUrl",
            "btFilesprogress",
            "endTime",
            "apiStatus",
            "showDown",
            "duration",
            "playDuration",
            "oriRecType",
            "recType"

    };

    /**
     * Builds a 35-column table whose order matches downloadColumns, so cursor index n is
     * downloadColumns[n]. aId, tId, downloadUrl, downloadFileDir, display_type, status and
     * downloadWay are not null, and an insert missing one of them fails. A new column must be
     * appended to the array, added here and given an alter statement in DBAdapter.onUpgrade, as
     * indices 33 and 34 were.
     */
    public static final String createDownloadTableSql = "create table download_tbl("
            + downloadColumns[0] + " integer primary key autoincrement,"

            + downloadColumns[1] + " text not null,"
            + downloadColumns[2] + " text not null,"
            + downloadColumns[3] + " text not null, "

            + downloadColumns[4] + " text , "
            + downloadColumns[5] + " text not null, "
            + downloadColumns[6] + " text , "

            + downloadColumns[7] + " long , " /* totalSize*/
            + downloadColumns[8] + " long , " /*soForSize*/
            + downloadColumns[9] + " long , " /*videoDuration*/


            + downloadColumns[10] + " integer, "/*paused_reason  暂停原因*/
            + downloadColumns[11] + " integer not null, " /*display_type*/
            + downloadColumns[12] + " text, " /*errorCode*/
            + downloadColumns[13] + " integer not null, " /*status*/

            + downloadColumns[14] + " integer, "/*progress*/
            + downloadColumns[15] + " text, " /*source*/
            + downloadColumns[16] + " integer, "/*seq*/
            + downloadColumns[17] + " integer not null, " /*downloadWay*/
            + downloadColumns[18] + " long, " /*AddTime*/
            + downloadColumns[19] + " integer, "/*needdel*/
            + downloadColumns[20] + " text, " /*etag*/

            + downloadColumns[21] + " text, " /*btFiles*/
            + downloadColumns[22] + " text, " /*videoId*/
            + downloadColumns[23] + " integer, " /*ytCode*/
            + downloadColumns[24] + " text, " /*type*/
            + downloadColumns[25] + " text, " /*showName*/
            + downloadColumns[26] + " text, " /*webUrl*/
            + downloadColumns[27] + " text, " /*btFileProgress*/
            + downloadColumns[28] + " long, " /*endTime*/
            + downloadColumns[29] + " integer, " /* apiStatus*/
            + downloadColumns[30] + " integer, " /* showDown*/
            + downloadColumns[31] + " text, " /* duration*/
            + downloadColumns[32] + " integer, " /* playduration*/
            + downloadColumns[33] + " text, " /* orirectype */
            + downloadColumns[34] + " text" /* rectype */
            + ");";

    /**
     * Cache rows hold three optional text columns per album id; aId has no unique constraint, so
     * updateCache looks for an existing row before choosing insert or update.
     */
    public static final String[] cacheColumns = {BaseColumns._ID,
            "aId",
            "videoInfo",
            "recommendInfo",
            "commentInfo"};

    public static final String createCacheTableSql = "create table download_cache("
            + cacheColumns[0] + " integer primary key autoincrement,"

            + cacheColumns[1] + " text , "
            + cacheColumns[2] + " text , "
            + cacheColumns[3] + " text , "
            + cacheColumns[4] + " text"
            + ");";

    private DBAdapter adapter;

    public DownloadRecordOperator(DBAdapter adapter) {
        this.adapter = adapter;
        // Opening writable here sets adapter.database before any read or write; if opening fails
        // the field stays null and later calls take their null or exception paths.
        this.adapter.openWritable();
    }

    /**
     * Copies every bean field except rowId into its column. Enums are stored as ordinals, so
     * reordering the PausedReason, DisplayType or DownloadStatus constants changes the meaning of
     * rows already saved. A null downloadUrl becomes an empty string to satisfy the not-null
     * constraint.
     */
    private ContentValues toContentValues(DownloadObject downloadObject, String tag) {
        ContentValues values = new ContentValues();
        values.put(downloadColumns[1], downloadObject.albumId);
        values.put(downloadColumns[2], downloadObject.taskId);
        values.put(downloadColumns[3], downloadObject.downloadUrl == null ? "" : downloadObject.downloadUrl);
        values.put(downloadColumns[4], downloadObject.imgUrl);
        values.put(downloadColumns[5], downloadObject.downloadFileDir);
        values.put(downloadColumns[6], downloadObject.fileName);
        values.put(downloadColumns[7], downloadObject.fileSize);
        values.put(downloadColumns[8], downloadObject.soForSize);
        values.put(downloadColumns[9], downloadObject.videoDuration);
        values.put(downloadColumns[10], downloadObject.pausedReason.ordinal());
        values.put(downloadColumns[11], downloadObject.displayType.ordinal());
        values.put(downloadColumns[12], downloadObject.errorCode);
        values.put(downloadColumns[13], downloadObject.status.ordinal());
        values.put(downloadColumns[14], downloadObject.progress);
        values.put(downloadColumns[15], downloadObject.source);
        values.put(downloadColumns[16], downloadObject.seq);
        values.put(downloadColumns[17], downloadObject.downloadWay);
        values.put(downloadColumns[18], downloadObject.addTime);
        values.put(downloadColumns[19], downloadObject.needDelete);
        values.put(downloadColumns[20], downloadObject.etag);
        values.put(downloadColumns[21], downloadObject.btFiles);
        values.put(downloadColumns[22], downloadObject.ytVid);
        values.put(downloadColumns[23], downloadObject.ytCode);
        values.put(downloadColumns[24], downloadObject.type);
        values.put(downloadColumns[25], downloadObject.showName);
        values.put(downloadColumns[26], downloadObject.webUrl);
        values.put(downloadColumns[27], downloadObject.btFilesProgress);

        values.put(downloadColumns[28], downloadObject.endTime);
        values.put(downloadColumns[29], downloadObject.apiStatus);

        values.put(downloadColumns[30], downloadObject.showDown);

        values.put(downloadColumns[31], downloadObject.duration);
        values.put(downloadColumns[32], downloadObject.playDuration);

        values.put(downloadColumns[33], downloadObject.oriRecType);
        values.put(downloadColumns[34], downloadObject.recType);
        return values;
    }

    /**
     * Reads a row by position, so the cursor must come from a projection in downloadColumns order,
     * as loadAll uses. The ytCode column picks the bean class first: a value of 0 or 1 gives a
     * LongDownloadObject, while 2 gives a plain DownloadObject.
     */
    public static DownloadObject cursorToDownloadObject(Cursor cursor) {
        String albumId = cursor.getString(1);
        String videoId = cursor.getString(2);
        int ytCode = cursor.getInt(23);
        DownloadObject downloadObject;
        if (ytCode == 1 || ytCode == 0) {
            downloadObject = new LongDownloadObject(albumId, videoId);
        } else {
            downloadObject = new DownloadObject(albumId, videoId);
        }


        downloadObject.rowId = cursor.getInt(0);
        downloadObject.downloadUrl = CommonUtils.orDefault(cursor.getString(3), "");
        downloadObject.imgUrl = CommonUtils.orDefault(cursor.getString(4), "");
        downloadObject.downloadFileDir = CommonUtils.orDefault(cursor.getString(5), "");
        downloadObject.fileName = CommonUtils.orDefault(cursor.getString(6), "");

        downloadObject.fileSize = cursor.getLong(7);
        downloadObject.soForSize = cursor.getLong(8);
        downloadObject.videoDuration = cursor.getLong(9);

        // Whatever orDefaultInt returns indexes values() directly, so a number outside the enum's
        // range throws ArrayIndexOutOfBoundsException, which this method does not catch.
        downloadObject.pausedReason = DownloadObject.PausedReason.values()[
                CommonUtils.orDefaultInt(cursor.getInt(10), DownloadObject.PausedReason.MANUALLY.ordinal())];

        downloadObject.displayType = DownloadObject.DisplayType.values()[
                CommonUtils.orDefaultInt(cursor.getInt(11), DownloadObject.DisplayType.SINGLE_EPISODE.ordinal())];

        downloadObject.errorCode = cursor.getString(12);

        downloadObject.status = DownloadStatus.values()[
                CommonUtils.orDefaultInt(cursor.getInt(13), DownloadStatus.WAITING.ordinal())];

        downloadObject.progress = cursor.getInt(14);
        downloadObject.source = cursor.getString(15);
        downloadObject.seq = cursor.getInt(16);
        downloadObject.downloadWay = cursor.getInt(17);


        downloadObject.addTime = cursor.getLong(18);
        downloadObject.needDelete = cursor.getInt(19);
        downloadObject.etag = cursor.getString(20);
        downloadObject.btFiles = cursor.getString(21);
        downloadObject.ytVid = cursor.getString(22);
        downloadObject.ytCode = cursor.getInt(23);
        downloadObject.type = cursor.getString(24);
        downloadObject.showName = cursor.getString(25);
        // Example: a row with an empty showName and fileName a.mp4 ends up with showName a.mp4.
        if (TextUtils.isEmpty(downloadObject.showName)) downloadObject.showName = downloadObject.fileName;
        downloadObject.webUrl = cursor.getString(26);

        downloadObject.btFilesProgress = cursor.getString(27);

        downloadObject.endTime = cursor.getLong(28);
        downloadObject.apiStatus = cursor.getInt(29);
        downloadObject.showDown = cursor.getInt(30);
        downloadObject.duration = cursor.getString(31);
        downloadObject.playDuration = cursor.getInt(32);

        downloadObject.oriRecType = cursor.getString(33);
        downloadObject.recType = cursor.getString(34);

        return downloadObject;
    }

    /**
     * Builds a cache row holding the album id plus at most one info column chosen by type. 18
     * fills videoInfo from subtitle, 19 fills recommendInfo from url and 20 fills commentInfo from
     * imageUrl; any other type writes only aId. Because an update only sets the keys present,
     * updating with type 19 leaves an existing videoInfo untouched.
     */
    public static ContentValues buildCacheValues(String aid, DownloadExtras ext, int type) {
        ContentValues values = new ContentValues();
        values.put(cacheColumns[1], aid);
        if (type == 18) {
            values.put(cacheColumns[2], (ext).subtitle);
        } else if (type == 19) {
            values.put(cacheColumns[3], (ext).url);
        } else if (type == 20) {
            values.put(cacheColumns[4], (ext).imageUrl);
        }
        return values;
    }

    /**
     * Reads cache columns at positions 2 to 4, matching the cacheColumns projection that
     * queryCache requests.
     */
    public static DownloadExtras cursorToCacheInfo(Cursor cur) {
        DownloadExtras ext = new DownloadExtras();
        ext.subtitle = cur.getString(2);
        ext.url = cur.getString(3);
        ext.imageUrl = cur.getString(4);
        return ext;
    }

    /**
     * Updates the record matched by tId and aId. Returns 0 when at least one row matched or the
     * argument is null. Returns 1 when no row matched or an exception occurred, which includes a
     * null adapter.database.
     */
    public int updateRecord(DownloadObject value) {
        int res = 0;
        long use_s = 0;
        if (Logger2.isDebug()) use_s = System.currentTimeMillis();
        if (value == null) return res;
        try {
            adapter.beginTransaction();

            ContentValues values = toContentValues(value, "updateDownloadRecord");
            long affected = adapter.database.update("download_tbl", values,
                    downloadColumns[2] + "=? and " + downloadColumns[1] + "=? ",
                    new String[]{value.taskId, value.albumId});

            if (affected < 1) {
                res++;
            }

            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            res = 1;
        } finally {
            adapter.endTransaction();
        }
        if (Logger2.isDebug()) {
            Logger2.debug("DownloadRecordOperatorExt", "updateDownloadRecord use Time:" + (System.currentTimeMillis() - use_s));
        }

        return res;
    }

    /**
     * Inserts each bean as a new row without looking for an existing one. SQLiteDatabase.insert
     * reports a constraint failure by returning -1 rather than throwing, so such rows are counted
     * while the rest still commit. Example: three beans where the second lacks a taskId give 1,
     * with two rows saved. An exception instead sets the result to the list size and rolls back
     * the whole batch.
     */
    @Override
    public int insertAll(List<DownloadObject> value) {
        int res = 0;
        long use_s = 0;
        if (Logger2.isDebug()) use_s = System.currentTimeMillis();
        if (value == null) return res;
        try {
            adapter.beginTransaction();
            int len = value.size();
            for (int i = 0; i < len; i++) {
                DownloadObject item = value.get(i);
                ContentValues values = toContentValues(item, "updateOrAddDownloadRecord");
                long rowId = adapter.database.insert("download_tbl", null, values);
                if (rowId == -1) {
                    res++;
                }
            }
            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            res = value.size();
        } finally {
            adapter.endTransaction();
        }
        if (Logger2.isDebug()) {
            Logger2.debug("DownloadRecordOperatorExt", "updateDownloads use Time:" + (System.currentTimeMillis() - use_s));
        }
        return res;
    }

    /**
     * Returns the first cache row for the album, or null when none exists or the query failed; the
     * cursor is closed even if reading it throws.
     */
    public DownloadExtras queryCache(String albumId) {
        DownloadExtras result = null;
        Cursor cursor = adapter.query("download_cache", cacheColumns, cacheColumns[1] + "=? ",
                new String[]{albumId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    result = DownloadRecordOperator.cursorToCacheInfo(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every distinct row of download_tbl, with no ordering clause; an unopened database or
     * a failed query yields an empty list rather than null. Unlike the write methods, this one
     * logs its elapsed time even outside debug mode.
     */
    @Override

    public List<DownloadObject> loadAll() {
        long use_s = 0;
        use_s = System.currentTimeMillis();

        List<DownloadObject> res = new ArrayList<DownloadObject>();

        Cursor cur = adapter.query("download_tbl", downloadColumns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    DownloadObject item = DownloadRecordOperator.cursorToDownloadObject(cur);
                    res.add(item);
                }
            } finally {
                cur.close();
            }
        }
        Logger2.debug("DownloadRecordOperatorExt", "getDownloadObjects size：" + res.size() + " and use Time:" + (System.currentTimeMillis() - use_s));
        return res;
    }


    /**
     * Writes one info column of an album's cache row, inserting when queryCache finds no row and
     * updating otherwise. queryCache runs on the same connection, so it sees rows written earlier
     * in this transaction. Only a failed insert or an exception yields 1, because the update's row
     * count is not read. A null info returns 0 before any transaction starts.
     */
    public int updateCache(String albumId, DownloadExtras info, int type) {
        int res = 0;
        long rowId = 0;
        long use_s = 0;
        if (Logger2.isDebug()) use_s = System.currentTimeMillis();
        if (info == null) return res;
        try {
            adapter.beginTransaction();
            ContentValues values = DownloadRecordOperator.buildCacheValues(albumId, info, type);
            // Returning here still runs the finally block, which ends the transaction without the
            // success mark.
            if (!adapter.isDatabaseOpen()) {
                return res;
            }
            if (queryCache(albumId) == null) {
                rowId = adapter.database.insert("download_cache", null, values);
            } else
                adapter.database.update("download_cache", values, cacheColumns[1] + "=? ",
                        new String[]{albumId});

            if (rowId == -1) {
                res++;
            }

            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", type + "  Exception in deleteDownloadRecordByWhereCondition: " + e);
            res = 1;
        } finally {
            adapter.endTransaction();
        }
        if (Logger2.isDebug()) {
            Logger2.debug("DownloadRecordOperatorExt", type + "  updateDownloads use Time:" + (System.currentTimeMillis() - use_s));
        }
        return res;
    }

    /**
     * Applies updateRecord's matching rule to each bean inside one transaction and returns how
     * many matched no row. Example: four beans, one never inserted, give 1 while the other three
     * are committed. An exception makes the result the list size and rolls back all four.
     */
    @Override
    public int updateAll(List<DownloadObject> value) {
        int res = 0;
        long use_s = 0;
        use_s = System.currentTimeMillis();
        if (value == null) return res;
        try {
            adapter.beginTransaction();
            int len = value.size();
            for (int i = 0; i < len; i++) {
                DownloadObject item = value.get(i);
                ContentValues values = toContentValues(item, "updateDownloadRecord");
                long affected = adapter.database.update("download_tbl", values,
                        downloadColumns[2] + "=? and " + downloadColumns[1] + "=? ",
                        new String[]{item.taskId, item.albumId});

                if (affected < 1) {
                    res++;
                }
            }
            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            res = value.size();
        } finally {
            adapter.endTransaction();
        }
        if (Logger2.isDebug()) {
            Logger2.debug("DownloadRecordOperatorExt", "updateDownloadRecord use Time:" + (System.currentTimeMillis() - use_s));
        }
        return res;
    }


    /**
     * Removes every cache row for the album. When deleteAll calls this, the transaction nests
     * inside the outer one, so the deletion commits only when the outer transaction ends
     * successfully.
     */
    public void deleteCache(String albumId) {
        long use_s = System.currentTimeMillis();
        try {
            adapter.beginTransaction();
            adapter.delete("download_cache", cacheColumns[1] + "=? ", new String[]{albumId});
            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
        } finally {
            adapter.endTransaction();
        }

        Logger2.debug("DownloadRecordOperatorExt", "deleteDownloads use Time:" + (System.currentTimeMillis() - use_s));
    }

    /**
     * Deletes each bean's row by tId and aId inside one transaction, and also its cache rows when
     * sStrictMode is set on the DownloadManager imported from com.download.v1, not the storage
     * one. The count of deleted beans is only logged, since the method returns nothing.
     */
    @Override
    public void deleteAll(List<DownloadObject> value) {
        int res = 0;
        long use_s = 0;
        use_s = System.currentTimeMillis();
        // A null list returns before any transaction or logging.
        if (value == null) return;
        try {
            adapter.beginTransaction();
            int len = value.size();
            for (int i = 0; i < len; i++) {
                DownloadObject item = value.get(i);
                if (DownloadManager.sStrictMode) {
                    deleteCache(item.albumId);
                }
                long delRes = adapter.delete("download_tbl",
                        downloadColumns[2] + "=? and " + downloadColumns[1] + "=? ",
                        new String[]{item.taskId, item.albumId});
                // A bean matching two rows with the same tId and aId deletes both but is not
                // counted, since only a result of exactly 1 increments res.
                if (delRes == 1) {
                    res++;
                }
            }
            adapter.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
        } finally {
            adapter.endTransaction();
        }
        Logger2.debug("DownloadRecordOperatorExt", "deleteDownloads delete:" + res);
        Logger2.debug("DownloadRecordOperatorExt", "deleteDownloads use Time:" + (System.currentTimeMillis() - use_s));
    }
}

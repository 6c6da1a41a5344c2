/*
 * Stores download records in the SQLite table short_download_tbl and loads them back. The columns
 * array fixes each field's column index. buildContentValues writes by those indexes,
 * createTableSql declares them, and cursorToDownloadObject reads the cursor at the same positions,
 * which holds because loadAll queries with columns in that order. The constructor opens the
 * adapter for writing, and each batch method runs its whole list inside one transaction, matching
 * rows by taskId and albumId.
 */
package com.download.v1.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.utils.CommonUtils;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ShortDownRecordOperator implements RecordOperator {

	/**
	 * Fills every column except _id, which autoincrement assigns. downloadUrl falls back to ""
	 * because its column is not null, but albumId, taskId and downloadFileDir get no such default,
	 * so a null in any of them makes the insert fail. pausedReason, displayType and status must be
	 * non-null, since their ordinals are taken.
	 */
	private ContentValues buildContentValues(DownloadObject object, String tag) {
		ContentValues values = new ContentValues();

		values.put(columns[1], object.albumId);
		values.put(columns[2], object.taskId);
		values.put(columns[3], object.downloadUrl != null ? object.downloadUrl
				: "");
		values.put(columns[4], object.imgUrl);
		values.put(columns[5], object.downloadFileDir);
		values.put(columns[6], object.fileName);
		values.put(columns[7], object.fileSize);
		values.put(columns[8], object.soForSize);
		values.put(columns[9], object.videoDuration);
		values.put(columns[10], object.pausedReason.ordinal());
		values.put(columns[11], object.displayType.ordinal());
		values.put(columns[12], object.errorCode);
		values.put(columns[13], object.status.ordinal());
		values.put(columns[14], object.progress);
		values.put(columns[15], object.source);
		values.put(columns[16], object.seq);
		values.put(columns[17], object.downloadWay);
		values.put(columns[18], object.addTime);
		values.put(columns[19], object.needDelete);
		values.put(columns[20], object.etag);
		values.put(columns[21], object.btFiles);
		values.put(columns[22], object.ytVid);
		values.put(columns[23], object.ytCode);
		values.put(columns[24], object.type);
		values.put(columns[25], object.showName);
		values.put(columns[26], object.webUrl);
		values.put(columns[27], object.btFilesProgress);
		values.put(columns[28], object.endTime);
		values.put(columns[29], object.apiStatus);
		values.put(columns[30], object.showDown);
		values.put(columns[31], object.duration);
		values.put(columns[32], object.playDuration);
		values.put(columns[33], object.oriRecType);
		values.put(columns[34], object.recType);

		return values;
	}

	/**
	 * Index i here is cursor column i in cursorToDownloadObject and the key i used by
	 * buildContentValues, so moving an entry shifts every later field on load.
	 */
	public static final String[] columns = { "_id", "aId", "tId", "downloadUrl",
			"imgUrl", "downloadFileDir", "fileName", "fileSize", "soForSize",
			"videoDuration", "paused_reason", "display_type", "errorCode",
			"status", "progress", "source", "seq", "downloadWay", "addTime",
			"needdel", "etag", "btFiles", "ytVid", "ytCode", "type",
			"showName", "webUrl", "btFilesprogress", "endTime", "apiStatus",
			"showDown", "duration", "playDuration", "oriRecType", "recType" };

	/**
	 * aId, tId, downloadUrl, downloadFileDir, display_type, status and downloadWay are declared
	 * not null. There is no unique constraint on aId and tId, so inserting a pair that already
	 * exists adds a second row, which update and delete then both match.
	 */
	public static final String createTableSql = "create table "
			+ "short_download_tbl" + "(" + columns[0]
			+ " integer primary key autoincrement," + columns[1]
			+ " text not null," + columns[2] + " text not null,"
			+ columns[3] + " text not null, " + columns[4] + " text , "
			+ columns[5] + " text not null, " + columns[6] + " text , "
			+ columns[7] + " long , " + columns[8] + " long , " + columns[9]
			+ " long , " + columns[10] + " integer, " + columns[11]
			+ " integer not null, " + columns[12] + " text, " + columns[13]
			+ " integer not null, " + columns[14] + " integer, " + columns[15]
			+ " text, " + columns[16] + " integer, " + columns[17]
			+ " integer not null, " + columns[18] + " long, " + columns[19]
			+ " integer, " + columns[20] + " text, " + columns[21] + " text, "
			+ columns[22] + " text, " + columns[23] + " integer, "
			+ columns[24] + " text, " + columns[25] + " text, " + columns[26]
			+ " text, " + columns[27] + " text, " + columns[28] + " long, "
			+ columns[29] + " integer, " + columns[30] + " integer, "
			+ columns[31] + " text, " + columns[32] + " integer, "
			+ columns[33] + " text, " + columns[34] + " text" + ");";

	private DBAdapter dbHelper;

	/**
	 * Opens the database for writing up front; the other methods use dbHelper without opening it
	 * again.
	 */
	public ShortDownRecordOperator(DBAdapter dbAdapter) {
		this.dbHelper = dbAdapter;
		this.dbHelper.openWritable();
	}

	/**
	 * Requires a cursor on a row whose columns follow the columns array order. A ytCode of 2
	 * yields a ShortDownloadObject; any other value, including 1, yields a plain DownloadObject.
	 * downloadUrl, imgUrl, downloadFileDir and fileName pass through CommonUtils.orDefault with ""
	 * as the default.
	 */
	public static DownloadObject cursorToDownloadObject(Cursor cursor) {
		String albumId = cursor.getString(1);
		String taskId = cursor.getString(2);
		DownloadObject object;

		int ytCode = cursor.getInt(23);

		if (ytCode == 2) {
			object = new ShortDownloadObject(albumId, taskId);
		} else {
			object = new DownloadObject(albumId, taskId);
		}

		object.rowId = cursor.getInt(0); // 0
		object.downloadUrl = CommonUtils.orDefault(cursor.getString(3),
				""); // 3
		object.imgUrl = CommonUtils.orDefault(cursor.getString(4), "");

		object.downloadFileDir = CommonUtils.orDefault(cursor.getString(5), ""); // 5

		object.fileName = CommonUtils.orDefault(cursor.getString(6), ""); // 6
		object.fileSize = cursor.getLong(7); // 7

		object.soForSize = cursor.getLong(8);
		object.videoDuration = cursor.getLong(9); // 9
		// The stored ordinal indexes values() directly, so an ordinal beyond the current enum,
		// e.g. 5 for the five PausedReason constants, throws ArrayIndexOutOfBoundsException.
		object.pausedReason = DownloadObject.PausedReason
				.values()[CommonUtils.orDefaultInt(cursor.getInt(10),
						DownloadObject.PausedReason.MANUALLY.ordinal())]; // 10
		object.displayType = DownloadObject.DisplayType.values()[CommonUtils.orDefaultInt(
				cursor.getInt(11), DownloadObject.DisplayType.SINGLE_EPISODE.ordinal())]; // 11

		object.errorCode = cursor.getString(12); // 12
		object.status = DownloadStatus.values()[CommonUtils.orDefaultInt(cursor.getInt(13),
				DownloadStatus.WAITING.ordinal())]; // 13
		object.progress = cursor.getInt(14); // 14
		object.source = cursor.getString(15); // 15
		object.seq = cursor.getInt(16); // 16
		object.downloadWay = cursor.getInt(17); // 17
		object.addTime = cursor.getLong(18); // 18
		object.needDelete = cursor.getInt(19); // 19

		object.etag = cursor.getString(20); // 20
		object.btFiles = cursor.getString(21); // 21

		object.ytVid = cursor.getString(22); // 22
		object.ytCode = cursor.getInt(23); // 23
		object.type = cursor.getString(24); // 24
		object.showName = cursor.getString(25); // 25
		// An empty showName falls back to fileName, so getBaseName and getFilePath get a name from
		// either column.
		if (TextUtils.isEmpty(object.showName)) {
			object.showName = object.fileName;
		}
		object.webUrl = cursor.getString(26); // 26
		object.btFilesProgress = cursor.getString(27); // 27
		object.endTime = cursor.getLong(28); // 28
		object.apiStatus = cursor.getInt(29); // 29
		object.showDown = cursor.getInt(30); // 30
		object.duration = cursor.getString(31); // 31
		object.playDuration = cursor.getInt(32); // 32
		object.oriRecType = cursor.getString(33); // 33
		object.recType = cursor.getString(34); // 34
		return object;
	}

	@Override
	public void deleteAll(List<DownloadObject> objects) {
		long start = System.currentTimeMillis();
		int delCount = 0;
		if (objects != null) {
			try {
				dbHelper.beginTransaction();
				int nSize = objects.size();
				for (int i = 0; i < nSize; i++) {
					DownloadObject downloadObject = objects.get(i);

					int ret = dbHelper.delete("short_download_tbl",
							columns[2] + "=? and " + columns[1] + "=? ",
							new String[] { downloadObject.taskId,
									downloadObject.albumId });
					if (ret == 1) {
						delCount++;
					}
				}
				dbHelper.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.debug(
						"ShortDownRecordOperatorExt",
						"Exception in deleteDownloadRecordByWhereCondition: "
								+ e);
			} finally {
				// Runs after an exception as well, so the transaction begun above is closed in
				// every case.
				dbHelper.endTransaction();
			}
			Logger2.debug("ShortDownRecordOperatorExt",
					"deleteDownloads delete:" + delCount);
			Logger2.debug(
					"ShortDownRecordOperatorExt",
					"deleteDownloads use Time:"
							+ (System.currentTimeMillis() - start));
		}
	}

	@Override
	public int insertAll(List<DownloadObject> objects) {
		long start = Logger2.isDebug() ? System.currentTimeMillis() : 0L;
		int addFailed = 0;
		if (objects != null) {
			try {
				dbHelper.beginTransaction();

				int nSize = objects.size();
				for (int i = 0; i < nSize; i++) {
					DownloadObject downloadObject = objects.get(i);

					ContentValues contentValues = buildContentValues(
							downloadObject, "updateOrAddDownloadRecord");
					if (dbHelper.database.insert("short_download_tbl", null,
							contentValues) == -1) {
						addFailed++;
					}
				}
				dbHelper.setTransactionSuccessful();
			} catch (Exception e) {
				// Any exception counts the whole batch as failed, e.g. 10 even if 4 inserts ran
				// before it, because setTransactionSuccessful was skipped.
				addFailed = objects.size();
				Logger2.debug(
						"ShortDownRecordOperatorExt",
						"Exception in deleteDownloadRecordByWhereCondition: "
								+ e);
			} finally {
				dbHelper.endTransaction();
			}
			if (Logger2.isDebug()) {
				Logger2.debug(
						"ShortDownRecordOperatorExt",
						"updateDownloads use Time:"
								+ (System.currentTimeMillis() - start));
			}
		}
		return addFailed;
	}

	@Override
	public List<DownloadObject> loadAll() {
		long start = System.currentTimeMillis();

		List<DownloadObject> downloadObjects = new ArrayList<DownloadObject>();
		Cursor cursor = dbHelper.query(
				"short_download_tbl", columns, null, null,
				null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					DownloadObject downloadObject = cursorToDownloadObject(cursor);
					downloadObjects.add(downloadObject);
				}
			} finally {
				cursor.close();
			}
		}
		Logger2.debug("ShortDownRecordOperatorExt",
				"getDownloadObjects size：" + downloadObjects.size()
						+ " and use Time:"
						+ (System.currentTimeMillis() - start));
		return downloadObjects;
	}

	@Override
	public int updateAll(List<DownloadObject> objects) {
		long start = System.currentTimeMillis();
		int updateFailed = 0;
		if (objects != null) {
			try {
				dbHelper.beginTransaction();

				int nSize = objects.size();
				for (int i = 0; i < nSize; i++) {
					DownloadObject downloadObject = objects.get(i);

					ContentValues contentValues = buildContentValues(
							downloadObject, "updateDownloadRecord");
					if (dbHelper.database.update("short_download_tbl",
							contentValues, columns[2] + "=? and " + columns[1]
									+ "=? ", new String[] {
									downloadObject.taskId,
									downloadObject.albumId }) < 1) {
						updateFailed++;
					}
				}
				dbHelper.setTransactionSuccessful();
			} catch (Exception e) {
				// Any exception counts the whole list as failed, since setTransactionSuccessful
				// was skipped.
				updateFailed = objects.size();
				Logger2.debug(
						"ShortDownRecordOperatorExt",
						"Exception in deleteDownloadRecordByWhereCondition: "
								+ e);
			} finally {
				dbHelper.endTransaction();
			}
			if (Logger2.isDebug()) {
				Logger2.debug(
						"ShortDownRecordOperatorExt",
						"updateDownloadRecord use Time:"
								+ (System.currentTimeMillis() - start));
			}
		}
		return updateFailed;
	}

}

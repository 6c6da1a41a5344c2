/*
 * Models one download record and hands it to the download engine through the DownloadTask
 * interface it implements. A record is identified by its albumId and taskId pair. The constructors
 * build key as "albumId_taskId", and equals and hashCode use the same pair. writeToParcel and the
 * Parcel constructor move the fields between processes in one fixed order. setStatusCode keeps the
 * numeric statusCode and the status enum together, and the nested comparators and compareTo order
 * lists of records by display name, size, add time or sortTime.
 */
package com.download.v1.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.download.v1.engine.DownloadStatus;
import com.download.v1.engine.DownloadTask;
import com.download.v1.utils.CommonUtils;
import com.download.v1.utils.FileTypeUtils;
import com.download.v1.utils.ProgressUtils;
import com.download.v1.utils.StorageUtils;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class DownloadObject implements Parcelable, DownloadTask, Comparable {
	/**
	 * ShortDownRecordOperator stores this by ordinal(), so reordering or inserting constants
	 * changes the meaning of rows already saved.
	 */
	public enum PausedReason {
		MANUALLY, LAST_DOWNLOADING, NETWORK_CHANGE, SDCARD_UNMOUNT, STORAGE_INSUFFICIENT
	}

	/**
	 * Also stored by ordinal() in the record table, so the same rule on constant order applies.
	 */
	public enum DisplayType {
		SINGLE_EPISODE, VARIETY_TYPE, DisplayType, TV_TYPE
	}

	/**
	 * Numeric engine status kept beside status; setStatusCode writes both, while the Parcel
	 * constructor assigns only this field, so status stays null after unparcelling.
	 */
	private int statusCode;
	public DownloadStatus status;
	public int needDelete = 0;
	public int apiStatus = 1;

	// 数据库字段
	public int rowId;
	public String albumId = null;
	public String taskId = null;
	public String downloadUrl;
	public String imgUrl;
	public String downloadFileDir;
	public String fileName;
	public long fileSize;
	public long soForSize;
	public long videoDuration;
	public PausedReason pausedReason = PausedReason.MANUALLY;
	public DisplayType displayType = DisplayType.SINGLE_EPISODE;
	public String errorCode;
	/**
	 * A percentage of fileSize rather than a 0..1 fraction: updateProgress sets 25.0 for 500 of
	 * 2000 bytes.
	 */
	public float progress = 0.0f;
	public String source;
	public int seq = -1;
	public int downloadWay = 1;
	public long addTime;
	public long endTime;
	public String etag;
	public String btFiles;
	public String btFilesProgress;
	public String ytVid;
	/**
	 * ShortDownRecordOperator rebuilds a row as a ShortDownloadObject when this is 2;
	 * LongDownloadObject sets 1 and ShortDownloadObject sets 2 in their constructors.
	 */
	public int ytCode;
	public String type = FileTypeUtils.VideoType.UNKNOWN.value;
	public String showName;
	public String webUrl;
	public int showDown;
	public String duration;
	public int playDuration = -100;
	public String oriRecType;
	public String recType;

	/**
	 * Identity string returned by getKey and getId, built from the two ids in both constructors.
	 */
	public String key;
	public long sortTime;
	public int retryCount;
	public long updateTime;
	public int loadMode;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing one side
	 * without the other shifts every later value. pausedReason and displayType are not in the
	 * parcel and keep their defaults.
	 */
	protected DownloadObject(Parcel in) {
		rowId = in.readInt();
		albumId = in.readString();
		taskId = in.readString();
		downloadUrl = in.readString();
		imgUrl = in.readString();
		downloadFileDir = in.readString();
		fileName = in.readString();
		fileSize = in.readLong();
		videoDuration = in.readLong();
		soForSize = in.readLong();
		errorCode = in.readString();
		progress = in.readFloat();
		source = in.readString();
		seq = in.readInt();
		downloadWay = in.readInt();
		addTime = in.readLong();
		endTime = in.readLong();
		needDelete = in.readInt();
		etag = in.readString();
		btFiles = in.readString();
		btFilesProgress = in.readString();
		ytVid = in.readString();
		ytCode = in.readInt();
		type = in.readString();
		key = in.readString();
		sortTime = in.readLong();
		statusCode = in.readInt();
		updateTime = in.readLong();
		retryCount = in.readInt();
		loadMode = in.readInt();
		showName = in.readString();
		webUrl = in.readString();
		// Replaces the key read above, so the key always follows the two ids that came through the
		// parcel.
		key = albumId + "_" + taskId;
		apiStatus = in.readInt();
		showDown = in.readInt();
		duration = in.readString();
		playDuration = in.readInt();
		oriRecType = in.readString();
		recType = in.readString();
	}

	public static final Creator<DownloadObject> CREATOR = new Creator<DownloadObject>() {
		@Override
		public DownloadObject createFromParcel(Parcel in) {
			return new DownloadObject(in);
		}

		@Override
		public DownloadObject[] newArray(int size) {
			return new DownloadObject[size];
		}
	};

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * key is derived only here, so changing albumId or taskId later does not update it; a null id
	 * is joined as the text "null", e.g. (null, "t9") gives "null_t9".
	 */
	public DownloadObject(String albumId, String taskId) {
		this.albumId = albumId;
		this.taskId = taskId;
		key = albumId + "_" + taskId;
	}

	/**
	 * 在文件名后追加"_01"后缀
	 * 
	 * @param fileName
	 *            fileName
	 * @return fileName_01
	 */
	public static String appendSuffix(String fileName) {
		return fileName + "_01";
	}

	/**
	 * 得到文件BaseName
	 * 
	 * @param fileName
	 *            fileName
	 * @return baseName
	 */
	private String stripTypeSuffix(String fileName) {
		int index = fileName.lastIndexOf("");
		if (index >= 0 && index < fileName.length()) {
			String suffix = fileName.substring(index + 1, fileName.length());
			if (TextUtils.equals(suffix, type)) {
				return fileName.substring(0, index);
			}
		}
		return fileName;
	}

	/**
	 * Compares the sort keys of the two base names, grouped by first character: Chinese ideograph
	 * 1, lowercase a to z 2, digit 1 to 9 3, anything else (including '0') 4. The letter test uses
	 * the lowercased character, so 'B' counts as a letter, and an empty sort key throws at
	 * charAt(0).
	 */
	public static class NameComparator implements Comparator<DownloadObject> {
		public final int compareByName(DownloadObject d1, DownloadObject d2) {
			String charactorA = CommonUtils.toSortKey(d1.getBaseName());
			String charactorB = CommonUtils.toSortKey(d2.getBaseName());

			char char0 = charactorA.toLowerCase().charAt(0);
			char char1 = charactorB.toLowerCase().charAt(0);
			String firstA = charactorA.substring(0, 1);
			String firstB = charactorB.substring(0, 1);
			int[] dscore = new int[] { 1, 1 };
			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					if (firstA.matches("[\\u4e00-\\u9fbb]+")) {
						dscore[i] = 1;
						continue;
					}
					if (char0 >= 'a' && char0 <= 'z') {
						dscore[i] = 2;
						continue;
					}

					if (char0 >= '1' && char0 <= '9') {
						dscore[i] = 3;
						continue;
					}
					dscore[i] = 4;
				} else {
					if (firstB.matches("[\\u4e00-\\u9fbb]+")) {
						dscore[i] = 1;
						continue;
					}
					if (char1 >= 'a' && char1 <= 'z') {
						dscore[i] = 2;
						continue;
					}
					if (char1 >= '1' && char1 <= '9') {
						dscore[i] = 3;
						continue;
					}
					dscore[i] = 4;
				}
			}

			if (dscore[0] == 1 && dscore[1] == 1) {
				Collator sCollator = Collator.getInstance(Locale.CHINESE);
				// Both names start with a Chinese ideograph, so a Chinese-locale Collator decides
				// the order.
				return sCollator.compare(charactorA, charactorB);
			}

			if (dscore[0] == dscore[1]) {
				// Same non-Chinese group: plain case-sensitive UTF-16 comparison of the sort keys,
				// unlike the lowercased grouping test.
				return charactorA.compareTo(charactorB);
			} else {
				// Positive when d2's group number is higher, so the higher group sorts first: for
				// "abc" (2) against "9x" (3) this gives 1 and "9x" comes first, and Chinese names
				// (1) come last.
				return dscore[1] - dscore[0];
			}
		}

		@Override
		public int compare(DownloadObject d1, DownloadObject d2) {
			return compareByName(d1, d2);
		}
	}

	/**
	 * Larger fileSize first: returns 1 when d2 is bigger, which moves d1 after it.
	 */
	public static class FileSizeComparator implements
			Comparator<DownloadObject> {
		public final int compareByFileSize(DownloadObject d1, DownloadObject d2) {
			if (d2.fileSize > d1.fileSize) {
				return 1;
			} else {
				return -1;
			}
		}

		@Override
		public int compare(DownloadObject d1, DownloadObject d2) {
			return compareByFileSize(d1, d2);
		}
	}

	/**
	 * Newest addTime first: returns -1 when d1 was added later.
	 */
	public static class AddTimeDescComparator implements
			Comparator<DownloadObject> {
		public final int compareByAddTimeDesc(DownloadObject d1,
				DownloadObject d2) {
			if (d2.addTime < d1.addTime) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		public int compare(DownloadObject d1, DownloadObject d2) {
			return compareByAddTimeDesc(d1, d2);
		}
	}

	/**
	 * Oldest addTime first: returns 1 when d1 was added later.
	 */
	public static class AddTimeAscComparator implements
			Comparator<DownloadObject> {
		public final int compareByAddTimeAsc(DownloadObject d1, DownloadObject d2) {
			if (d2.addTime < d1.addTime) {
				return 1;
			} else {
				return -1;
			}
		}

		@Override
		public int compare(DownloadObject d1, DownloadObject d2) {
			return compareByAddTimeAsc(d1, d2);
		}
	}

	/**
	 * Natural order taken from the difference of sortTime values: for 100 against 250 it returns
	 * -150, so this record sorts first.
	 */
	public int compareBySortTime(DownloadObject other) {
		return (int) (this.sortTime - other.sortTime);
	}

	@Override
	public int compareTo(Object another) {
		// The raw Comparable accepts any argument, so anything that is not a DownloadObject throws
		// ClassCastException here.
		DownloadObject other = (DownloadObject) another;
		return compareBySortTime(other);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public boolean isResumable() {
		return true;
	}

	@Override
	public boolean isValid() {
		return ProgressUtils.isValid(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rowId);
		dest.writeString(albumId);
		dest.writeString(taskId);
		dest.writeString(downloadUrl);
		dest.writeString(imgUrl);
		dest.writeString(downloadFileDir);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		dest.writeLong(videoDuration);
		dest.writeLong(soForSize);
		dest.writeString(errorCode);
		dest.writeFloat(progress);
		dest.writeString(source);
		dest.writeInt(seq);
		dest.writeInt(downloadWay);
		dest.writeLong(addTime);
		dest.writeLong(endTime);
		dest.writeInt(needDelete);
		dest.writeString(etag);
		dest.writeString(btFiles);
		dest.writeString(btFilesProgress);
		dest.writeString(ytVid);
		dest.writeInt(ytCode);
		dest.writeString(type);
		dest.writeString(key);
		dest.writeLong(sortTime);
		dest.writeInt(statusCode);
		dest.writeLong(updateTime);
		dest.writeInt(retryCount);
		dest.writeInt(loadMode);
		dest.writeString(showName);
		dest.writeString(webUrl);
		dest.writeInt(apiStatus);
		dest.writeInt(showDown);
		dest.writeString(duration);
		dest.writeInt(playDuration);
		dest.writeString(oriRecType);
		dest.writeString(recType);
	}

	public String getFileTitle() {
		return fileName;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DownloadObject) {
			DownloadObject item2 = (DownloadObject) o;
			if (TextUtils.isEmpty(item2.albumId)
					|| TextUtils.isEmpty(item2.taskId)) {
				return super.equals(o);
			}
			return item2.albumId.equals(albumId) && item2.taskId.equals(taskId);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Object o = null;
		try {
			o = (Object) super.clone();
		} catch (CloneNotSupportedException e) {
			o = this;
		}
		return o;
	}

	@Override
	public int hashCode() {
		int res = 0;
		res += !TextUtils.isEmpty(albumId) ? albumId.hashCode() : 0;
		res += !TextUtils.isEmpty(taskId) ? taskId.hashCode() : 0;
		return res;
	}

	/**
	 * Copies the fields declared in this class, except key and sortTime, from a record that equals
	 * this one (same ids or same instance), and silently does nothing otherwise. key needs no copy
	 * because the ids already match.
	 */
	public void copyFrom(DownloadObject object) {
		if (!object.equals(this)) {
			return;
		}

		rowId = object.rowId; // 0
		albumId = object.albumId; // 1
		ytVid = object.ytVid;
		taskId = object.taskId; // 2
		downloadUrl = object.downloadUrl; // 3
		imgUrl = object.imgUrl;
		downloadFileDir = object.downloadFileDir; // 5
		fileName = object.fileName; // 6
		showName = object.showName;
		fileSize = object.fileSize; // 7

		soForSize = object.soForSize;
		videoDuration = object.videoDuration;
		pausedReason = object.pausedReason; // 10
		displayType = object.displayType; // 11

		errorCode = object.errorCode; // 12
		status = object.status; // 13
		progress = object.progress; // 14
		source = object.source; // 15
		webUrl = object.webUrl;
		seq = object.seq; // 16
		downloadWay = object.downloadWay; // 17
		addTime = object.addTime; // 18
		endTime = object.endTime;
		needDelete = object.needDelete; // 19

		etag = object.etag; // 20
		btFiles = object.btFiles; // 21
		btFilesProgress = object.btFilesProgress;

		ytVid = object.ytVid; // 22
		ytCode = object.ytCode; // 23
		type = object.type; // 24

		updateTime = object.updateTime;
		retryCount = object.retryCount;
		loadMode = object.loadMode;
		statusCode = object.statusCode;
		apiStatus = object.apiStatus;
		showDown = object.showDown;
		duration = object.duration;
		playDuration = object.playDuration;
		oriRecType = object.oriRecType;
		recType = object.recType;
	}

	/**
	 * Bytes done, rebuilt from the percentage: fileSize 2000 and progress 25.0 give 500. The
	 * product is computed in float before the cast, so very large sizes lose precision.
	 */
	public long getDownloadedSize() {
		return (long) (fileSize * progress / 100);
	}

	public void updateProgress(long downloadedSize) {
		// A size of zero or below sets progress to 0 rather than dividing by it; otherwise 750 of
		// 3000 bytes gives 0.25 * 100 = 25.0.
		if (fileSize <= 0) {
			progress = 0;
			return;
		}
		progress = (float) ((double) downloadedSize / (double) fileSize) * 100;
	}

	@Override
	public void setStatusCode(int statusCode) {
		// statusCode always takes the new value, but a code with no case below (6, or anything
		// outside -1..10) leaves status unchanged; e.g. 6 after 1 keeps status DOWNLOADING.
		this.statusCode = statusCode;
		switch (statusCode) {
		case -1:
			status = DownloadStatus.WAITING;
			break;
		case 0:
			status = DownloadStatus.DEFAULT;
			break;
		case 1:
			status = DownloadStatus.DOWNLOADING;
			break;
		case 2:
			status = DownloadStatus.FINISHED;
			break;
		case 3:
			status = DownloadStatus.FAILED;
			break;
		case 4:
			status = DownloadStatus.STARTING;
			break;
		case 5:
			status = DownloadStatus.PAUSING;
			break;
		case 7:
			status = DownloadStatus.PAUSING_NO_NETWORK;
			break;
		case 8:
			status = DownloadStatus.PAUSING_NO_WIFI;
			break;
		case 9:
			status = DownloadStatus.PAUSING_SDFULL;
			break;
		case 10:
			status = DownloadStatus.PAUSING_SDREMOVE;
			break;
		}
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public int getDownloadWay() {
		return downloadWay;
	}

	@Override
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getAlbumId() {
		return albumId;
	}

	/**
	 * Uses showName when it is set and falls back to fileName; NameComparator sorts on this value.
	 */
	public String getBaseName() {
		if (!TextUtils.isEmpty(showName)) {
			return stripTypeSuffix(showName);
		}
		return stripTypeSuffix(fileName);
	}

	/**
	 * Joins downloadFileDir with showName when it is set, otherwise with fileName, and returns the
	 * absolute form; with a null directory, java.io.File treats the name alone as a path relative
	 * to the working directory.
	 */
	public String getFilePath() {
		File file;
		if (!TextUtils.isEmpty(showName)) {
			file = new File(downloadFileDir, showName);
		} else {
			file = new File(downloadFileDir, fileName);
		}
		return file.getAbsolutePath();
	}

	@Override
	public String getDownloadFileDir() {
		return downloadFileDir;
	}

	@Override
	public int getNeedDelete() {
		return needDelete;
	}

	@Override
	public String getId() {
		return getKey();
	}

	@Override
	public int getStatus() {
		return statusCode;
	}

	@Override
	public void setStatus(int status) {
		setStatusCode(status);
	}

	/**
	 * The engine priority of a new transfer: the record's status code.
	 */
	public int getPriority() {
		return statusCode;
	}

	/**
	 * The queue moves on when this download stops, unless it was paused for the network or the
	 * storage (codes 7 to 10), which hold every other download too.
	 */
	@Override
	public boolean isAutoNext() {
		return statusCode < 7;
	}

	@Override
	public boolean isStorageFull() {
		return StorageUtils.isStorageFull(downloadFileDir, 16384L);
	}

	@Override
	public boolean needsForeground() {
		return true;
	}
}

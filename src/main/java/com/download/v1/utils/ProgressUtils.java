package com.download.v1.utils;

import android.content.Context;

import com.download.v1.bean.DownloadObject;

import java.io.File;
import java.util.List;

/**
 * The download directory, its storage figures and the files of downloads.
 */
public class ProgressUtils {

    /**
     * True when the storage of the download's directory has no room left for the part still to
     * come (the screens then refuse to resume it).
     */
    public static boolean isValid(DownloadObject download) {
        long remaining = Math.max(download.fileSize - download.getDownloadedSize(), 0);
        return StorageUtils.isStorageFull(download.downloadFileDir, Math.max(remaining, 16384L));
    }

    public static String getDefaultDownloadDir(Context context) {
        String root = com.briledex.v1.utils.StorageUtils.getCurrentPath();
        File dir = new File(root != null ? root : context.getFilesDir().getAbsolutePath(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Deletes each download's file with its HLS playlist, and the segments its playlist lists.
     */
    public static void deleteFiles(List<DownloadObject> downloads) {
        for (DownloadObject download : downloads) {
            File file = new File(download.getFilePath());
            File playlist = new File(file.getPath() + ".m3u8");
            if (playlist.exists()) {
                StringBuilder text = FileIoUtils.readFile(playlist.getPath(), "utf-8");
                for (String line : text.toString().split("\n")) {
                    if (line.startsWith("http")) {
                        File segment = new File(download.getDownloadFileDir(), line.substring(line.lastIndexOf("/") + 1));
                        FileUtils.deleteFile(segment);
                        FileUtils.deleteFile(new File(segment.getPath() + ".tmp"));
                    }
                }
                FileUtils.deleteFile(playlist);
            }
            FileUtils.deleteFile(file);
        }
    }

    public static long getAvailableSize() {
        return getStorageRoot().getUsableSpace();
    }

    public static long getTotalSize() {
        return getStorageRoot().getTotalSpace();
    }

    private static File getStorageRoot() {
        String root = com.briledex.v1.utils.StorageUtils.getCurrentPath();
        return root != null && new File(root).exists() ? new File(root) : android.os.Environment.getDataDirectory();
    }

    /** current of total in whole percent, 0 when total is unknown. */
    public static int getPercent(long current, long total) {
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }
}

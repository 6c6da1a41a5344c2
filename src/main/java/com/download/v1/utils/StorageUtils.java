package com.download.v1.utils;

import java.io.File;

/**
 * Room and presence of a download directory.
 */
public class StorageUtils {

    /** True when dir, or the storage it would be made on, has fewer than needed bytes free. */
    public static boolean isStorageFull(String dir, long needed) {
        File file = existingParent(dir);
        return file == null || file.getUsableSpace() < needed;
    }

    /** True when dir is set and its storage is there. */
    public static boolean isStorageAvailable(String dir) {
        File file = existingParent(dir);
        return file != null && file.canWrite();
    }

    private static File existingParent(String dir) {
        File file = dir == null || dir.length() == 0 ? null : new File(dir);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file;
    }
}

package com.download.v1.utils;

import java.io.File;
import java.io.IOException;

/**
 * Files of downloads.
 */
public class FileUtils {

    /** Makes file, and its directories, when it is not there; an existing file is kept. */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}

package com.briledex.v1.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件和目录
 */
public class FileUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the directory and its parents; true when it is there afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}

/*
 * Adds up the bytes of every file under the image loader's disk cache directory, walking
 * subdirectories recursively.
 */
package com.briledex.v1.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 缓存大小：图片的磁盘缓存，即“清除缓存”删除的部分
 */
public class CacheSizeUtil {

    public static long getCacheSize() {
        // Before the loader is initialised there is no disk cache to measure, so the size is 0.
        if (!ImageLoader.getInstance().isInited()) {
            return 0;
        }
        return sizeOf(ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}

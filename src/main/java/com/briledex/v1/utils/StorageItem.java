/*
 * Describes one storage path and reads its total and free space on request through StatFs; each
 * call queries afresh and builds a new SizeInfo.
 */
package com.briledex.v1.utils;

import android.os.StatFs;

/**
 * 一个可以存放下载的存储位置
 */
public class StorageItem {

    public static class SizeInfo {
        public long totalSize;
        public long availableSize;
    }

    public String path;

    public StorageItem(String path) {
        this.path = path;
    }

    /**
     * Sizes in bytes, or null where the path can't be read.
     */
    public SizeInfo getSizeInfo() {
        try {
            StatFs statFs = new StatFs(path);
            SizeInfo info = new SizeInfo();
            info.totalSize = statFs.getTotalBytes();
            info.availableSize = statFs.getAvailableBytes();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}

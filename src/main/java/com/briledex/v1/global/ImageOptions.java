/*
 * Holds two shared Universal Image Loader option sets: every named getter except
 * getStartupAdOptions returns the same default instance, so changing defaultOptions changes
 * covers, avatars and previews alike. It also builds an unlimited disk cache in the app's cache
 * directory and a decoder subclass.
 */
package com.briledex.v1.global;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 图片加载的显示选项
 */
public class ImageOptions {

    /**
     * RGB_565 uses two bytes per pixel instead of four and has no alpha, so transparent images
     * lose their transparency.
     */
    private static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The startup ad is shown once per start, so it is kept on disk only.
     */
    private static final DisplayImageOptions startupAdOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getDefaultDisplayOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getCoverOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getVideoCoverOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getFriendCoverOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getPreviewOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getAvatarOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getUserAvatarOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getUserIconOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getUserLogoOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getPortraitOptions() {
        return defaultOptions;
    }

    /**
     * Unlike the default set, this one sets no bitmap config, so the library's default config
     * applies.
     */
    public static DisplayImageOptions getStartupAdOptions() {
        return startupAdOptions;
    }

    /**
     * UnlimitedDiskCache never evicts by size, so files stay until the cache directory is cleared.
     */
    public static DiskCache createDiskCache(Context context) {
        return new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context));
    }

    public static class Decoder extends BaseImageDecoder {

        /**
         * Adds nothing to BaseImageDecoder; loggingEnabled is passed straight through.
         */
        public Decoder(boolean loggingEnabled) {
            super(loggingEnabled);
        }
    }
}

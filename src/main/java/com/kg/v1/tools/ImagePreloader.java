/*
 * Preloads a list of image URLs through Universal Image Loader, each decoded to the size set
 * beforehand, and keeps the bitmaps in a map keyed by URL for getCachedBitmap. One shared instance
 * serves every caller, so a caller sets the size, then calls prepare and preload. A batch counts
 * its pending loads down and calls back once. The callback field and a per-batch token make the
 * listeners of an older, cancelled or released batch drop their results.
 */
package com.kg.v1.tools;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a set of images ahead of the screen that shows them, decoded to the target size, and keeps the
 * bitmaps until {@link #clearCache()}. The callback hears success once every image has loaded, or failure at
 * the first that fails; nothing after {@link #cancel()} or {@link #release()}.
 */
public class ImagePreloader {
    private static final ImagePreloader sInstance = new ImagePreloader();

    private final Map<String, Bitmap> cache = new HashMap<>();
    private int targetWidth;
    private int targetHeight;
    private PreloadCallback callback;
    private Object batch;
    /**
     * Loads still outstanding in the current batch; reaching zero means success.
     */
    private int pending;

    public interface PreloadCallback {
        void onSuccess();

        void onFailure();
    }

    public static ImagePreloader getInstance() {
        return sInstance;
    }

    public ImagePreloader setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        return this;
    }

    public ImagePreloader setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }

    /**
     * Forgets a preload still running, so a new one starts clean.
     */
    public ImagePreloader prepare() {
        callback = null;
        pending = 0;
        return this;
    }

    public void preload(List<String> urls, PreloadCallback preloadCallback) {
        callback = preloadCallback;
        pending = urls.size();
        // An empty list succeeds at once without touching the loader.
        if (pending == 0) {
            callback = null;
            preloadCallback.onSuccess();
            return;
        }
        final PreloadCallback owner = preloadCallback;
        // A new token per call tells this batch's listeners apart from earlier ones, even when the
        // same callback object is passed again.
        final Object token = new Object();
        batch = token;
        for (final String url : urls) {
            ImageLoader.getInstance().loadImage(url, new ImageSize(targetWidth, targetHeight), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (callback != owner || batch != token) {
                        return;
                    }
                    cache.put(url, loadedImage);
                    // With three URLs, the third completion takes pending from 1 to 0 and fires
                    // onSuccess. Clearing callback first stops any late listener from calling back
                    // again.
                    if (--pending == 0) {
                        callback = null;
                        owner.onSuccess();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The first failure clears callback, so the rest of the batch neither caches
                    // nor calls back.
                    if (callback == owner && batch == token) {
                        callback = null;
                        owner.onFailure();
                    }
                }
            });
        }
    }

    public void cancel() {
        callback = null;
    }

    public Bitmap getCachedBitmap(String url) {
        return cache.get(url);
    }

    public void release() {
        callback = null;
    }

    public void clearCache() {
        cache.clear();
    }
}

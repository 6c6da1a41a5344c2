package com.kg.v1.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader: http(s), file, content, assets and drawable URIs, 5 s to connect, 20 s to read.
 */
public class AppImageDownloader extends BaseImageDownloader {

    public AppImageDownloader(Context context) {
        super(context);
    }
}

/*
 * Adds nothing to NativeVideoView; it only passes the context on.
 */
package com.daldevik.player.playimpl;

import android.content.Context;

/**
 * 自有播放内核的窗口（API 14 及以上，TextureView）
 */
public class NativeVideoViewApi14 extends NativeVideoView {

    public NativeVideoViewApi14(Context context) {
        super(context);
    }
}

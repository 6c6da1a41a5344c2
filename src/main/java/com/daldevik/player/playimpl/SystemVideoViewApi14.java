/*
 * Adds nothing to SystemVideoView; it only passes the context on.
 */
package com.daldevik.player.playimpl;

import android.content.Context;

/**
 * 系统播放器窗口（API 14 及以上）
 */
public class SystemVideoViewApi14 extends SystemVideoView {

    public SystemVideoViewApi14(Context context) {
        super(context);
    }
}

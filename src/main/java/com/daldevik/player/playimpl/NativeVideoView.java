/*
 * A texture video view that changes nothing beyond its constructor.
 */
package com.daldevik.player.playimpl;

import android.content.Context;

/**
 * 自有播放内核的窗口
 */
public class NativeVideoView extends FFmpegTextureVideoView {

    public NativeVideoView(Context context) {
        super(context);
    }
}

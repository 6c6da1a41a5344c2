package com.daldevik.player.playimpl;

import android.content.Context;

/**
 * 系统播放器窗口：the platform player drawn on a TextureView. The native player stand-in
 * (ACOSMediaPlayer) is android.media.MediaPlayer itself, so this window runs
 * FFmpegTextureVideoView's code; it reports the system decoder and pauses on command 256,
 * which NativePlayerModule sends before it hands the player away or when the host pauses it.
 */
public class SystemVideoView extends FFmpegTextureVideoView {

    public SystemVideoView(Context context) {
        super(context);
    }

    @Override
    public int getDecodeType() {
        return 1;
    }

    @Override
    public int handleCommand(int what, Object extra) {
        if (what == 256) {
            pause();
        }
        return super.handleCommand(what, extra);
    }
}

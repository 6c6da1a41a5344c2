package com.daldevik.player.playimpl;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;

import com.daldevik.simpleplayer.VrRenderType;

import java.util.Map;

/**
 * 播放窗口的统一接口：系统播放器与自有播放器都实现它
 */
public interface VideoPlayerControl extends MediaController.MediaPlayerControl {

    View getVideoView();

    void setVrRenderType(VrRenderType renderType);

    void setHardWareFlag(boolean hardWareFlag);

    /**
     * 2 soft decode, 3 hardware decode, 1 system player
     */
    int getDecodeType();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener errorListener);

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener);

    void setOnInfoListener(MediaPlayer.OnInfoListener infoListener);

    void setExtraCallback(PlayerExtraCallback extraCallback);

    void setVideoPath(String path);

    void setVideoPath(String path, Map<String, String> headers);

    void releasePlayer(boolean clearTargetState);

    /**
     * True once prepared: playing, paused or completed
     */
    boolean isPlaybackState();

    /**
     * 256 pause for a hand-off, 258 query, 259 loop, 260 capture the current frame
     */
    int handleCommand(int what, Object extra);

    void setViewSize(int width, int height);

    void onAttach();

    void onDetach();

    /**
     * Whether the prepared player can be handed to another host (the float player)
     */
    boolean isRemoteTransferable();
}

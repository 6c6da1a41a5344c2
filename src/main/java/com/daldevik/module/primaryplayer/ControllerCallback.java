package com.daldevik.module.primaryplayer;

/**
 * 控制面板到播放模块的回调
 */
public interface ControllerCallback {

    /**
     * Whether the host allows auto play of the next video now.
     */
    boolean isControlVisible();

    /**
     * Error handling: 0 a play error, 1027 a ts error, 1028 switch to the given mp4 uri.
     *
     * @return true when a retry was started
     */
    boolean handleCommand(int code, String uri);

    int onPlayComplete();

    void onNetworkBlocked();

    void onPrepared();

    /**
     * True while the backup address (media url) is being played.
     */
    boolean isUsingMediaUrl();

    void onPlayTimeout();
}

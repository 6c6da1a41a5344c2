package com.daldevik.player.playimpl;

/**
 * 播放内核的扩展消息：1022 server ip, 1023-1025 error codes, 1027 ts error, 1028 mp4 uri
 */
public interface PlayerExtraCallback {

    void onExtraEvent(int what, int arg1, int arg2, Object obj);
}

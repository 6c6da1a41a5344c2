/*
 * Callback contract through which a play task reports start, a finished resolve, stop and failure
 * for one PerVideoData; PlayerController reacts only to onPlaySuccess and onPlayError.
 */
package com.daldevik.player;

public interface PlayListener {
    /**
     * 开始播放
     */
    void onPlayStart(PerVideoData perVideoData);

    /**
     * 视频解析完成
     */
    void onPlaySuccess(PerVideoData perVideoData, ResolveResult result);

    /**
     * 停止播放
     */
    void onPlayStop(PerVideoData perVideoData);

    /**
     * 出现异常，播放停止
     */
    void onPlayError(PerVideoData perVideoData, ResolveResult result);
}

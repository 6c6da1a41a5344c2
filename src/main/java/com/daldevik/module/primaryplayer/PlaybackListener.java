package com.daldevik.module.primaryplayer;

/**
 * 播放事件监听
 */
public interface PlaybackListener {
}

package com.daldevik.module.primaryplayer;

/**
 * 播放器所在的宿主类型
 */
public enum PlayStyle {
    /** 播放页 */
    Default,
    /** 列表内嵌播放 */
    Square,
    /** 悬浮小窗 */
    Float,
    /** 好友视频 */
    Friends,
    /** 仅展示 */
    View
}

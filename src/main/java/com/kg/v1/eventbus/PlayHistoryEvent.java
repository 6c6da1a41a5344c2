/*
 * Enum of two play-history signals, AddPlayHistory and DelPlayHistory.
 */
package com.kg.v1.eventbus;

public enum  PlayHistoryEvent {

    /** 添加播放记录 */
    AddPlayHistory,

    DelPlayHistory

}

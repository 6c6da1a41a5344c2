/*
 * Event kinds sent through Mediator.dispatch and handed to each other colleague's onEvent;
 * MediatorImpl drops a null type before any colleague is called, so receivers only ever get one of
 * these constants.
 */
package com.kg.v1.player.design;

public enum EventMessageType {

    data_onGetPlayListData,
    data_onVideoDataUpdate,
    ui_onTipLayerShow,
    user_changeCodeRate,
    user_changePlayDecode,
    user_changeVrRenderType,
    user_playNext,
    user_playPrevious,
    user_keyBack,
    user_toggleScreen,
    user_toggleScreenLock,
    user_playNewVideoFromOnNewIntent,
    user_performSingleTapEvent,
    user_changePlayerViewStatus,
    user_click_retry_play,
    user_click_reload_play,
    user_click_stop_play,//点击播放/暂停按钮
    auto_play_next, //自动播放下一个视频
    user_click_play_next, //用户点击播放下一个视频按钮
    auto_play_next_condition_change,
    play_special_video,//播放指定的某个视频
    user_changeToFloatPlay,//切换到浮层播放
    ad_showPlayAd;
}

/*
 * Contract for the play details page: it receives the data callback, player status, back presses
 * and ad requests, and tells the player about loading and auto play of the next video.
 */
package com.daldevik.module.primaryplayer;

import com.mirovex.v1.model.AdInfo;
import com.daldevik.simpleplayer.PlayDataCallback;
import com.kg.v1.player.model.VideoModel;

/**
 * 播放详情页：视频信息、相关视频、评论与播放中的广告
 */
public interface PlayerDetails {

    void setPlayerDetailsCooperation(PlayDataCallback cooperation);

    void onPlayerStatusChange(int status);

    boolean keyBack();

    void resetAndGetNewContent(boolean experiment);

    void checkCommentPosition();

    boolean showVideoInfoLoading(VideoModel videoModel);

    void showPlayAd(AdInfo info);

    void closePlayAd();

    boolean allowAutoPlayNextVideo();
}

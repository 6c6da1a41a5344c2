/*
 * What hosts call on the player module: they bind views and listeners, pass in videos and lists,
 * forward their lifecycle, and reach the play data through getVideoController. The lifecycle
 * mapping is by the marked host step, not the method name: onPauseView at host start, onShow at
 * resume, onBackground at pause, onForeground at stop and release at destroy.
 */
package com.daldevik.module.primaryplayer;

import com.mirovex.v1.model.Moment;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.kg.v1.player.model.VideoModel;

import java.util.List;

/**
 * 播放器模块对外接口
 */
public interface PlayerModule {

    int handleCommand(int commandCode);

    void onEnterFullscreen();

    void bindViews(PolyView playView, PolyOuterWebPlayView webPlayView);

    void setPlayAdListener(PlayerDetails callback);

    void setEventListener(PlayerEventListener listener);

    void playVideo(VideoModel fromVideoData, int type);

    void playVideo(VideoModel fromVideoData, int type, List<VideoModel> videoList);

    void setPlayList(VideoModel currentPlay, int startIndex, List<VideoModel> videoList);

    void updatePlayList(List<Moment> relatedList);

    void setAutoPlayNextCondition(boolean cancelled);

    void initListeners();

    /** host onStart */
    void onPauseView();

    /** host onResume */
    void onShow();

    /** host onPause */
    void onBackground();

    void onNewIntent();

    /** host onStop */
    void onForeground();

    /** host onDestroy */
    void release();

    void onActivityPause();

    void onActivityResume();

    void stopAndClear();

    void onActivityStop();

    void prepareFloat();

    boolean handleBackPress();

    PlayDataCenter getVideoController();
}

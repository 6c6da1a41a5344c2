/*
 * Contract for one player implementation: it gets a mediator and its views, plays videos given a
 * command and a mobile network flag, follows the host lifecycle from attach to release, and
 * reports controller, float and network state.
 */
package com.daldevik.module.primaryplayer;

import android.view.ViewGroup;

import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.model.VideoModel;
import com.briledex.v1.global.NetWorkTypeUtils;

/**
 * 播放器的一种实现
 */
public interface PlayerImpl {

    void setMediator(Mediator mediator);

    void initView(ViewGroup rootView, PolyOuterWebPlayView webPlayView);

    void onAttach();

    void playVideo(VideoModel videoModel, int command, boolean mobileNetwork);

    int handleCommand(int commandCode);

    void onVisibilityChanged(boolean isShow);

    void onStart();

    void onPause();

    void onStop();

    void onRelease();

    void release();

    void showController();

    boolean isControllerShowing();

    boolean isFloating();

    void transferToRemote();

    boolean canPlayOnNetwork(NetWorkTypeUtils.NetworkStatus status);

    void notifyPlayerPause();
}

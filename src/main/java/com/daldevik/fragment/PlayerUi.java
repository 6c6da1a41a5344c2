package com.daldevik.fragment;

import android.content.Intent;
import android.view.View;

import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.kg.v1.logic.PlayerState;
import com.kg.v1.player.design.Mediator;

/**
 * 播放器界面：控制栏、提示层与手势层
 */
public interface PlayerUi {

    void setPlayLogicStatus(PlayerState playerState);

    void setPlayerUiLogicManager(PlayerUiLogicManager logicManager);

    void setMediator(Mediator mediator);

    View getView();

    /**
     * true: the video alone, the control bars hidden; false: the control bars shown
     */
    void setControllerShown(boolean shown);

    /**
     * Whether the configured play window (the timed prompt) is up.
     */
    boolean isControllerVisible();

    /**
     * Whether a panel over the video (the episode list) is open.
     */
    boolean isControllerShowing();

    void setWindowVisible(boolean visible);

    void updateProgress(int position);

    void updateBufferProgress(int percent);

    /**
     * 1 paused near the end, 2 interruption changed, 3 host paused, 4 host resumed
     */
    void onPlayStateChange(int state);

    void bindVideo(PlayDataCenter playData);

    void setPlayingState(boolean playing);

    void clearView();

    void reset();

    void release();

    /**
     * index 3 with a null type hides a network tip
     */
    void showTip(int index, UiPlayerTipLayer.TipLayerType layerType, String msg, int status, boolean byUser);

    boolean isNetShowing();

    void onPrepared();

    void onBufferingChanged(boolean buffering);

    void onTimeTick();

    void onBatteryChanged(Intent intent);

    void onConfigurationChanged();

    void onUiShown();
}

/*
 * Inflates the player control layout into this FrameLayout and links its child views with the
 * PlayerUiLogicManager. The owner feeds player events through the PlayerUi methods, the bars call
 * back through PlayerUICooperation, and the gesture layer calls back through GestureListener. Most
 * user actions go on to the logic manager, so setPlayerUiLogicManager must run before any input
 * arrives. controllerHidden and the cached duration are the state these methods share.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanveto.player.R;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.daldevik.player.playimpl.VideoPlayerControl;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.UiPlayerControllerBottom;
import com.daldevik.simpleplayer.UiPlayerControllerRight;
import com.daldevik.simpleplayer.UiPlayerControllerTile;
import com.daldevik.simpleplayer.UiPlayerControllerTop;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.daldevik.view.GestureLayerView;
import com.kg.helper.AppHelper;
import com.kg.v1.logic.PlayerState;
import com.kg.v1.player.design.Mediator;
import com.briledex.v1.utils.ScreenUtils;

/**
 * 播放器界面：顶栏、底栏（播放/暂停、进度）、横屏侧栏、相关视频列表、提示层与手势层。
 * A tap on the video shows or hides the bars; while playing they hide again after 5 s.
 */
public class PlayerUiNativeImpl extends FrameLayout implements PlayerUi, PlayerUICooperation,
        GestureLayerView.GestureListener, View.OnClickListener {

    protected final Activity activity;
    protected PlayerUiLogicManager logicManager;
    private PlayerState playerState;
    private UiPlayerControllerTop topView;
    private UiPlayerControllerBottom bottomView;
    private UiPlayerControllerTile tileView;
    private UiPlayerControllerRight rightView;
    private UiPlayerTipLayer tipLayer;
    private GestureLayerView gestureLayer;
    private ImageView playButton;
    /**
     * Starts true, so the bars stay hidden until a caller shows them.
     */
    private boolean controllerHidden = true;
    private boolean windowVisible;
    /**
     * Cached from the player in onPrepared and cleared in reset; updateBufferProgress scales by
     * it.
     */
    private int duration;

    public PlayerUiNativeImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.player_ui_controller, this);
        gestureLayer = (GestureLayerView) findViewById(R.id.player_gesture_layer);
        topView = (UiPlayerControllerTop) findViewById(R.id.player_controller_top);
        bottomView = (UiPlayerControllerBottom) findViewById(R.id.player_controller_bottom);
        tileView = (UiPlayerControllerTile) findViewById(R.id.player_controller_tile);
        rightView = (UiPlayerControllerRight) findViewById(R.id.player_controller_right);
        tipLayer = (UiPlayerTipLayer) findViewById(R.id.player_tip_layer);
        playButton = (ImageView) findViewById(R.id.player_play_pause_img);

        gestureLayer.setmGestureListener(this);
        playButton.setOnClickListener(this);
        topView.setPlayerUICooperation(this);
        bottomView.setPlayerUICooperation(this);
        tileView.setPlayerUICooperation(this);
        rightView.setPlayerUICooperation(this);
        tipLayer.setPlayerUICooperation(this);
        // Applies the initial hidden state, so the bars start out gone.
        applyControllerVisibility();
    }

    private void applyControllerVisibility() {
        int visibility = controllerHidden ? View.GONE : View.VISIBLE;
        topView.setVisibility(visibility);
        bottomView.setVisibility(visibility);
        // The tile bar is shown only when the bars are shown and the activity is in landscape.
        tileView.setVisibility(controllerHidden || !ScreenUtils.isLandscape(activity) ? View.GONE : View.VISIBLE);
        bottomView.onControlsVisibilityChanged(!controllerHidden);
    }

    private VideoPlayerControl getPlayer() {
        // Stays null until a logic manager is set, so every caller of getPlayer checks for null.
        return logicManager == null ? null : logicManager.getPlayer();
    }

    @Override
    public void setPlayLogicStatus(PlayerState playerState) {
        this.playerState = playerState;
    }

    @Override
    public void setPlayerUiLogicManager(PlayerUiLogicManager logicManager) {
        this.logicManager = logicManager;
        tipLayer.setPlayStyle(logicManager.getPlayStyle());
    }

    @Override
    public void setMediator(Mediator mediator) {
        topView.setMediator(mediator);
        bottomView.setMediator(mediator);
        rightView.setMediator(mediator);
        tipLayer.setMediator(mediator);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setControllerShown(boolean shown) {
        // The flag takes the argument as it stands, so true hides the bars; showing them closes
        // the episode panel first.
        controllerHidden = shown;
        if (!controllerHidden) {
            rightView.setVisibility(View.GONE);
        }
        applyControllerVisibility();
    }

    @Override
    public boolean isControllerVisible() {
        return windowVisible;
    }

    /**
     * An open episode panel takes the back key: it closes and true is returned.
     */
    @Override
    public boolean isControllerShowing() {
        if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void setWindowVisible(boolean visible) {
        windowVisible = visible;
    }

    @Override
    public void updateProgress(int position) {
        bottomView.setProgress(position);
    }

    @Override
    public void updateBufferProgress(int percent) {
        // Integer division comes first: a duration of 12345 at 50 percent gives 123 * 50 = 6150,
        // and any duration under 100 gives 0.
        bottomView.setSecondProgress(duration / 100 * percent);
    }

    @Override
    public void onPlayStateChange(int state) {
        // Only states 1 and 3 act here, and 3 closes the gesture dialogs; 2 and 4 are ignored.
        if (state == 1) {
            tipLayer.showTip(UiPlayerTipLayer.TipLayerType.PlayCompletion, null, false);
        } else if (state == 3) {
            gestureLayer.dismissAll();
        }
    }

    @Override
    public void bindVideo(PlayDataCenter playData) {
        tipLayer.bindVideo(playData);
        topView.updateTitle();
        bottomView.refreshView();
        tileView.refreshOrientation();
    }

    @Override
    public void setPlayingState(boolean playing) {
        playButton.setSelected(playing);
    }

    @Override
    public void clearView() {
        // Unlike reset, this leaves the cached duration and the top bar untouched.
        bottomView.updateProgress(0, true);
        bottomView.setSecondProgress(0);
        setPlayingState(false);
    }

    @Override
    public void reset() {
        topView.reset();
        bottomView.reset();
        rightView.setVisibility(View.GONE);
        // With duration 0, buffer progress reads 0 until the next onPrepared.
        duration = 0;
    }

    @Override
    public void release() {
        gestureLayer.dismissAll();
        tipLayer.reset();
    }

    @Override
    public void showTip(int index, UiPlayerTipLayer.TipLayerType layerType, String msg, int status, boolean byUser) {
        // index and status are read only here; a given type is shown with msg and byUser alone.
        if (layerType == null) {
            if (index == 3 && tipLayer.isNetTipShowing()) {
                tipLayer.reset();
            }
            return;
        }
        tipLayer.showTip(layerType, msg, byUser);
    }

    @Override
    public boolean isNetShowing() {
        return tipLayer.isNetTipShowing();
    }

    @Override
    public void onPrepared() {
        VideoPlayerControl player = getPlayer();
        // A negative duration from the player is clamped to 0, and the play button takes the
        // player's playing state at this moment.
        duration = player != null ? Math.max(0, player.getDuration()) : 0;
        bottomView.setDuration(duration);
        tipLayer.setDuration(duration);
        tipLayer.reset();
        setPlayingState(player != null && player.isPlaying());
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        if (buffering) {
            tipLayer.showTip(UiPlayerTipLayer.TipLayerType.Loading, null, false);
        } else if (tipLayer.getCurrentTipLayerType() == UiPlayerTipLayer.TipLayerType.Loading) {
            tipLayer.reset();
        }
    }

    @Override
    public void onTimeTick() {
        topView.updateTime();
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The defaults are level 0 over scale 100; level 45 of 100 gives 45.0, and a scale of 0
        // gives 0 instead of dividing by zero.
        topView.setBatteryLevel(scale > 0 ? level * 100f / scale : 0f);
    }

    @Override
    public void onConfigurationChanged() {
        boolean landscape = ScreenUtils.isLandscape(activity);
        bottomView.updateScreenIcon(landscape);
        tileView.onOrientationChanged(landscape);
        topView.onPlayerViewStatusChanged(false);
        tipLayer.onRefreshRequest();
        // The gesture layer expects a portrait flag, hence the negation.
        gestureLayer.setScreenOrientation(!landscape);
        // Leaving landscape closes the episode panel, and the visibility pass runs last because
        // the tile bar depends on the new orientation.
        if (!landscape) {
            rightView.setVisibility(View.GONE);
        }
        applyControllerVisibility();
    }

    @Override
    public void onUiShown() {
        // Showing the UI runs the same refresh as a configuration change, so the bars match the
        // current orientation.
        onConfigurationChanged();
    }

    // ---- PlayerUICooperation ----

    @Override
    public void resetAutoHide(int timeout) {
        // This callback and the ones after it use logicManager directly, so it must be set before
        // the children can call back; the timeout passes through unchanged.
        logicManager.onControllerTimeout(timeout);
    }

    @Override
    public void onSeekStart() {
        // A seek start passes timeout 1, unlike the 0 that user interaction and the play button
        // pass.
        logicManager.onControllerTimeout(1);
    }

    @Override
    public void onSeekTo(int position) {
        logicManager.seekTo(position);
        logicManager.showController(false);
    }

    @Override
    public void handleAction(int action) {
        // Action 1 calls showController(true), then opens the episode panel and loads episodes
        // only if it has none; action 2 shares; any other action does nothing.
        if (action == 1) {
            logicManager.showController(true);
            rightView.setVisibility(View.VISIBLE);
            rightView.loadEpisodesIfEmpty();
        } else if (action == 2) {
            logicManager.shareCurrent();
        }
    }

    @Override
    public void notifyUserInteraction(int type) {
        // The interaction type is not used; every kind resets the timeout with 0.
        logicManager.onControllerTimeout(0);
    }

    @Override
    public PlayDataCenter getPlayData() {
        return logicManager == null ? null : logicManager.getPlayData();
    }

    @Override
    public void requestDownload(AppHelper.DoneCallback callback, int source) {
        logicManager.performAction(callback, source);
    }

    @Override
    public int handleCommand(int command) {
        int result = 0;
        // Commands 3 and 4 both clear the play data, and 5 and 6 return 1 for true and 0 for
        // false. Command 7 drops a pending auto-play message before playing the next video. Every
        // other command, 1 and 8 included, does nothing and returns 0.
        switch (command) {
            case 2:
                logicManager.shareCurrent();
                break;
            case 3:
            case 4:
                logicManager.clearPlayData();
                break;
            case 5:
                result = logicManager.autoPlayNext(false) ? 1 : 0;
                break;
            case 6:
                result = logicManager.canAutoPlayNext() ? 1 : 0;
                break;
            case 7:
                logicManager.removeAutoPlayMessage();
                logicManager.playNextByUser();
                break;
            case 9:
                logicManager.requestNextVideo();
                break;
            default:
                break;
        }
        return result;
    }

    // ---- GestureLayerView.GestureListener ----

    @Override
    public int getDuration() {
        VideoPlayerControl player = getPlayer();
        // Uses the same clamping as onPrepared, but reads the player live rather than the cached
        // duration.
        return player != null ? Math.max(0, player.getDuration()) : 0;
    }

    @Override
    public int getCurrentPosition() {
        VideoPlayerControl player = getPlayer();
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onSeekEnd(int position) {
        logicManager.seekTo(position);
    }

    /**
     * A touch on the video closes the episode panel, or shows or hides the bars.
     */
    @Override
    public void onTouchDown() {
        // While the episode panel is open, a touch only closes it and leaves the bars as they are.
        if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
        } else {
            // The argument is true while the bars are visible and false while they are hidden.
            logicManager.showController(!controllerHidden);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_play_pause_img) {
            // togglePlay gets true, and the hide timeout is reset with 0, as for other
            // interactions.
            logicManager.togglePlay(true);
            logicManager.onControllerTimeout(0);
        }
    }
}

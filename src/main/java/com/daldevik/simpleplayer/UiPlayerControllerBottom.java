/*
 * Control strip with a seek bar, current and total time labels, and buttons for landscape toggle,
 * float play, next and previous. Its views are looked up in onFinishInflate, so it must be
 * inflated from a layout holding those IDs before any setter runs. User actions go out two ways:
 * seeks to the PlayerUICooperation, and button presses as events on the Mediator wrapped in
 * setMediator, which also supplies play data and play style. The owner pushes state in through
 * setDuration, setProgress, updateScreenIcon and refreshView.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveto.player.R;
import com.daldevik.miniplayer.MiniPlayerManager;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.kg.helper.AppHelper;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.index.base.PageAnimationHelper;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.TimeUtils;

public class UiPlayerControllerBottom extends RelativeLayout {

    /**
     * Joins the given Mediator as a colleague; incoming events go to onPlayerEvent, whose body is
     * empty.
     */
    private class BottomMediator extends MediatorColleague {

        public BottomMediator(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected void onEvent(EventMessageType msgType, EventMessage msgObject) {
            onPlayerEvent(msgType, msgObject);
        }
    }

    /**
     * Drops clicks within 200 ms of the last accepted one: after one at 1000 ms, a click at 1150
     * is ignored and one at 1250 passes. Each accepted click restarts auto-hide via
     * resetAutoHide(0) before acting on the button id.
     */
    private class ClickListener implements OnClickListener {
        public void onClick(View v) {
            if (System.currentTimeMillis() - lastClickTime < 200)
                return;
            lastClickTime = System.currentTimeMillis();
            if (uiCooperation != null)
                uiCooperation.resetAutoHide(0);

            if (v.getId() == R.id.player_float_play_img) {
                // getContext is cast to Activity, so this view must live in an Activity context.
                // The float event is sent only if a float window can be shown, and stats are
                // reported only when a video is playing.
                if (MiniPlayerManager.canShowFloatWindow((Activity) getContext())) {
                    if (getCurrentPlayData() != null) {
                        PlayDataCenter playDataCenter = getCurrentPlayData();
                        if (playDataCenter != null) {
                            VideoModel playingVideo = playDataCenter.getPlayingVideo();
                            if (playingVideo != null) {
                                StatisticsManager.getInstance().reportFloatWindowPlay(playingVideo);
                            }
                        }
                    }
                    if (mediator != null)
                        mediator.sendEvent(EventMessageType.user_changeToFloatPlay, null);
                }
            } else if (v.getId() == R.id.player_to_landscape_img) {
                // The toggle is ignored, with a debug log, until the main click animation has
                // finished.
                if (PageAnimationHelper.isMainClickAnimationDone()) {
                    PageAnimationHelper.onKgPlayerSquareClick();
                    if (mediator != null)
                        mediator.sendEvent(EventMessageType.user_toggleScreen, null);
                } else {
                    if (Logger2.isDebug())
                        Logger2.info("playerControlLogic", "animation change screen onClick ignore");
                }
            } else if (v.getId() == R.id.player_next_video_img) {
                if (mediator != null)
                    mediator.sendEvent(EventMessageType.user_playNext, null);
            } else if (v.getId() == R.id.player_previous_video_img) {
                if (mediator != null)
                    mediator.sendEvent(EventMessageType.user_playPrevious, null);
            }
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Seek start restarts auto-hide and notifies the cooperation.
         */
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (uiCooperation != null) {
                uiCooperation.resetAutoHide(0);
                uiCooperation.onSeekStart();
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the time label here; programmatic changes come through
            // updateProgress, which sets the label itself.
            if (fromUser) {
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }
        }

        /**
         * The final thumb position is sent as the seek target in the same units as setDuration;
         * the seek count increments even without a cooperation.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (uiCooperation != null) {
                uiCooperation.resetAutoHide(0);
                uiCooperation.onSeekTo(seekBar.getProgress());
            }

            PlaybackStats.getInstance().incrementSeekTimes();
        }
    }

    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime;
    private ClickListener clickListener = new ClickListener();
    /**
     * Wrapper created by setMediator; while it is null, every event send and provider query is
     * skipped.
     */
    private MediatorColleague mediator;
    private PlayerUICooperation uiCooperation;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView landscapeButton;
    private ImageView floatPlayButton;

    public UiPlayerControllerBottom(Context context) {
        this(context, null);
    }

    public UiPlayerControllerBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onPlayerEvent(EventMessageType msgType, EventMessage msgObject) {
    }

    /**
     * Called from onFinishInflate; it replaces the field's listener with a new one and attaches it
     * to all four buttons, and a missing ID throws NullPointerException.
     */
    private void bindViews() {
        clickListener = new ClickListener();

        progressBar = (SeekBar) findViewById(R.id.play_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());

        currentTimeView = (TextView) findViewById(R.id.currentTime);
        durationView = (TextView) findViewById(R.id.durationTime);

        landscapeButton = (ImageView) findViewById(R.id.player_to_landscape_img);
        landscapeButton.setOnClickListener(clickListener);
        floatPlayButton = (ImageView) findViewById(R.id.player_float_play_img);
        floatPlayButton.setOnClickListener(clickListener);
        findViewById(R.id.player_next_video_img).setOnClickListener(clickListener);
        findViewById(R.id.player_previous_video_img).setOnClickListener(clickListener);
    }

    /**
     * In Square play style, visibility depends only on isLandscapeDisabled. Otherwise the button
     * hides when no video is playing, and for a local video that has no key or when isTsDisabled
     * is false, the same condition under which the activity plays landscape-only.
     */
    private void updateLandscapeButton() {
        if (landscapeButton != null) {
            if (mediator != null && mediator.queryProvider(ProviderType.play_style) == PlayStyle.Square) {
                if (AppHelper.isLandscapeDisabled())
                    landscapeButton.setVisibility(View.GONE);
                else
                    landscapeButton.setVisibility(View.VISIBLE);

            } else {
                PlayDataCenter playDataCenter = getCurrentPlayData();
                if (playDataCenter != null && playDataCenter.getPlayingVideo() != null) {
                    VideoModel playingVideo = playDataCenter.getPlayingVideo();
                    if (playingVideo.getVideoType() == VideoType.LocalVideo && (!PlayerExtrasBusiness.isTsDisabled() || TextUtils.isEmpty(playingVideo.getKey()))) {
                        landscapeButton.setVisibility(View.GONE);
                    } else {
                        landscapeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    landscapeButton.setVisibility(View.GONE);
                }
            }
        }
    }


    private PlayDataCenter getCurrentPlayData() {
        // Null when no mediator is set; otherwise the play_PlayData provider cast to
        // PlayDataCenter.
        return mediator == null ? null : (PlayDataCenter) mediator.queryProvider(ProviderType.play_PlayData);
    }

    public void reset() {

    }

    public void updateProgress(int progress, boolean force) {
        // While the bar is hidden, updates are skipped unless forced, so a hidden bar keeps its
        // old position until a forced or visible update.
        if (force || getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
            currentTimeView.setText(TimeUtils.formatDuration(progress));
        }
    }

    public void updateScreenIcon(boolean fullScreen) {
        // Full screen swaps in the to-vertical icon and one thumb drawable; otherwise the
        // to-landscape icon and the other thumb.
        if (fullScreen) {
            landscapeButton.setImageResource(R.drawable.player_to_vertical_selector);
            progressBar.setThumb(getResources().getDrawable(R.drawable.kg_v1_seekbar_thumb));
        } else {
            landscapeButton.setImageResource(R.drawable.player_to_landscape_selector);
            progressBar.setThumb(getResources().getDrawable(R.drawable.kg_v1_v_seekbar_thumb));
        }
    }

    /***
     * 重新刷新布局 主要是便于更新按钮状态  updateLandscapeButton
     */
    public void refreshView() {
        // Does nothing without a playing video. The float button shows only outside lite mode,
        // when isNotCached is true and the video has a key. A local video without a key hides the
        // landscape button directly; every other video goes through updateLandscapeButton.
        reset();
        PlayDataCenter playDataCenter = getCurrentPlayData();
        if (playDataCenter != null && playDataCenter.getPlayingVideo() != null) {
            if (!AppHelper.isLiteMode() && PlayerExtrasBusiness.isNotCached() && !TextUtils.isEmpty(playDataCenter.getPlayingVideo().getKey())) {
                floatPlayButton.setVisibility(View.VISIBLE);
            } else {
                floatPlayButton.setVisibility(View.GONE);
            }
            if (playDataCenter.getPlayingVideo().getVideoType() == VideoType.LocalVideo && TextUtils.isEmpty(playDataCenter.getPlayingVideo().getKey())) {
                landscapeButton.setVisibility(View.GONE);
            } else {
                updateLandscapeButton();
            }
        }
    }

    public void onControlsVisibilityChanged(boolean shown) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setDuration(int duration) {
        // Sets the seek bar maximum, so setProgress and setSecondProgress values use the same
        // units; both labels use TimeUtils.formatDuration.
        progressBar.setMax(duration);
        durationView.setText(TimeUtils.formatDuration(duration));
    }

    public void setMediator(Mediator mediator) {
        // Each call wraps the mediator in a new colleague that replaces the previous one, then
        // recomputes landscape button visibility from the new provider.
        this.mediator = new BottomMediator(mediator);
        updateLandscapeButton();
    }

    public void setPlayerUICooperation(PlayerUICooperation cooperation) {
        this.uiCooperation = cooperation;
    }

    public void setProgress(int progress) {
        // Not forced, so it is ignored while the bar is hidden.
        updateProgress(progress, false);
    }

    public void setSecondProgress(int secondProgress) {
        // Secondary track of the seek bar, measured against the same maximum as setDuration.
        progressBar.setSecondaryProgress(secondProgress);
    }
}

/*
 * Drives the player's top bar, which holds the back button, title, playlist button, clock and
 * battery level. The bar is laid out by orientation, play style and the global view status. Play
 * data and play style are fetched lazily from the mediator's providers and cached, so neither can
 * resolve before setMediator. Mediator events update the title, lay the bar out again on view
 * status changes and show the playlist button when list data arrives. Clicks send a back event or
 * request the playlist action, then report a user interaction.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.kg.v1.index.base.PlayStatusManager;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.view.BatteryLevelView;
import com.briledex.v1.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 播放器顶部View
 */
public class UiPlayerControllerTop extends RelativeLayout implements View.OnClickListener {
    /**
     * Once a lookup returns non-null, the value is kept and never reassigned.
     */
    private PlayDataCenter currentPlayData;
    private PlayerUICooperation playerUICooperation;

    private MediatorColleague mediator;

    /**
     * Filled lazily like currentPlayData; while it is null, the Default style checks fail and the
     * non-default branches run.
     */
    private PlayStyle playStyle;

    private TextView titleText;
    private TextView episodeText;
    private TextView timeText;
    private BatteryLevelView batteryView;
    private ImageView backImage;

    /**
     * Time of the last accepted click, used to drop clicks that arrive within 200 ms.
     */
    private long lastClickTime; // 防止快速重复点击

    public UiPlayerControllerTop(Context context) {
        this(context, null);
    }

    public UiPlayerControllerTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.player_top_back_img);
        titleText = (TextView) findViewById(R.id.player_title_textview);
        episodeText = (TextView) findViewById(R.id.player_episode_tx);
        timeText = (TextView) findViewById(R.id.time_tx);
        batteryView = (BatteryLevelView) findViewById(R.id.battery_img);

        backImage.setOnClickListener(this);
        episodeText.setOnClickListener(this);
        // Fills the clock once at inflation; after that it changes only when updateTime is called.
        updateTime();
    }

    /**
     * Default style always shows the back button and shows the title only in landscape. Other
     * styles show back in landscape or at view status 2, and hide the title only in portrait at
     * view status 2. For example, a non-default style in portrait at status 1 hides back and shows
     * the title.
     */
    private void refreshLayout() {
        boolean isLandscape = ScreenUtils.isLandscape((Activity) getContext());
        PlayStyle playStyle = getCurrentPlayStyle();
        // Portrait adds the common side margin as left padding, and landscape removes it.
        titleText.setPadding(isLandscape ? 0 : (int) getResources().getDimension(R.dimen.common_margin_left_and_right),
                titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());
        if (playStyle == PlayStyle.Default) {
            backImage.setVisibility(View.VISIBLE);
            updateTitleBackground(isLandscape);
        } else {
            if (PlayStatusManager.getInstance().getViewStatus() == 2
                    || isLandscape) {
                backImage.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
            }

            if (isLandscape || PlayStatusManager.getInstance().getViewStatus() != 2) {
                updateTitleBackground(true);
            } else {
                updateTitleBackground(false);
            }
        }
        updateTopBarVisibility(isLandscape, playStyle);
    }

    /**
     * Landscape shows the clock and battery, plus the playlist button when related videos exist;
     * portrait hides all three.
     */
    private void updateTopBarVisibility(boolean isLandscape, PlayStyle playStyle) {
        PlayDataCenter playData = getCurrentPlayData();
        if (isLandscape) {
            if (playData != null && playData.hasRelatedList()) {
                episodeText.setVisibility(View.VISIBLE);
            } else {
                episodeText.setVisibility(View.GONE);
            }

            timeText.setVisibility(View.VISIBLE);
            batteryView.setVisibility(View.VISIBLE);
        } else {
            episodeText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
        }
    }

    /**
     * Title and background move together, so a hidden title also means a transparent bar.
     */
    private void updateTitleBackground(boolean show) {
        if (show) {
            titleText.setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.poly_v2_home_movie_name_bg);
        } else {
            titleText.setVisibility(View.GONE);
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private void refresh() {
        refreshLayout();
    }

    private PlayDataCenter getCurrentPlayData() {
        if (currentPlayData == null) {
            // Stays null without a mediator, so the next call tries the lookup again.
            currentPlayData = mediator != null ? (PlayDataCenter) mediator
                    .queryProvider(ProviderType.play_PlayData) : null;
        }
        return currentPlayData;
    }

    private PlayStyle getCurrentPlayStyle() {
        if (playStyle == null) {
            playStyle = mediator != null ? (PlayStyle) mediator
                    .queryProvider(ProviderType.play_style) : null;
        }
        return playStyle;
    }

    public void updateTitle() {
        // Cleared first so that a missing playing video does not leave the previous title showing.
        titleText.setText("");
        PlayDataCenter playData = getCurrentPlayData();
        if (playData != null && playData.getPlayingVideo() != null) {
            titleText.setText(playData.getCurrentVideoTitle());
        }
    }

    public void setBatteryLevel(float level) {
        // The cast drops the fraction, so 57.9 becomes 57.
        batteryView.setFillPercent((int) level);
    }

    /**
     * Updates the bar for hit (true) or no hit. In Default style or at view status 2, landscape
     * without a hit hides back, and the title shows only in landscape with a hit. Other cases hide
     * back and let hit alone decide the title. Without a hit, the playlist button, clock and
     * battery are always hidden.
     */
    public void updateForFullscreen(boolean hit) {
        boolean isLandscape = ScreenUtils.isLandscape((Activity) getContext());
        PlayStyle playStyle = getCurrentPlayStyle();
        if (playStyle == PlayStyle.Default) {
            if (isLandscape && !hit) {
                backImage.setVisibility(View.GONE);
            } else {
                backImage.setVisibility(View.VISIBLE);
            }
            boolean showTitle = isLandscape && hit;

            updateTitleBackground(showTitle);

        } else if (PlayStatusManager.getInstance().getViewStatus() == 2) {
            if (isLandscape && !hit) {
                backImage.setVisibility(View.GONE);
            } else {
                backImage.setVisibility(View.VISIBLE);
            }

            boolean showTitle = isLandscape && hit;

            updateTitleBackground(showTitle);

        } else {
            backImage.setVisibility(View.GONE);
            updateTitleBackground(hit);
        }
        if (hit) {
            updateTopBarVisibility(isLandscape, playStyle);
        } else {
            episodeText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
        }

    }

    public void reset() {
    }

    public void onPlayerViewStatusChanged(boolean isPlayGone) {
        refresh();
    }

    public void updateTime() {
        Locale locale = Locale.getDefault();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", locale);
        TimeZone timeZone = TimeZone.getDefault();
        dateFormat.setTimeZone(timeZone);
        String timeString = dateFormat.format(date);
        timeText.setText(timeString);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setMediator(Mediator mediator) {
        this.mediator = new TopEventMediator(mediator);
    }

    public void setPlayerUICooperation(PlayerUICooperation playerUICooperation) {
        this.playerUICooperation = playerUICooperation;
    }

    @Override
    public void onClick(View v) {
        // Drops a click less than 200 ms after the last accepted one; for example, clicks at 1000
        // and 1150 ms keep only the first.
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.player_top_back_img) {
            if (mediator != null) {
                mediator.sendEvent(EventMessageType.user_keyBack, null);
            }
        } else if (v.getId() == R.id.player_episode_tx) {
            if (playerUICooperation != null) {
                playerUICooperation.handleAction(1);
            }
        }

        // Reported after any accepted click, whichever view was tapped.
        if (playerUICooperation != null) {
            playerUICooperation.notifyUserInteraction(0);
        }

    }

    private class TopEventMediator extends MediatorColleague {

        public TopEventMediator(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected void onEvent(EventMessageType eventType, EventMessage msg) {
            if (eventType == EventMessageType.data_onVideoDataUpdate) {
                updateTitle();
            } else if (eventType == EventMessageType.user_changePlayerViewStatus) {
                refresh();
            } else if (eventType == EventMessageType.data_onGetPlayListData) {
                boolean isLandscape = ScreenUtils.isLandscape((Activity) getContext());
                // Acts only in landscape while the title is visible, so new list data does not
                // reveal a bar that is hidden.
                if (isLandscape && titleText.getVisibility() == View.VISIBLE) {
                    PlayStyle playStyle = getCurrentPlayStyle();
                    updateTopBarVisibility(isLandscape, playStyle);
                }
            }
        }
    }
}

/*
 * Draws a black overlay over a video player for the loading, network, error, waiting and
 * completion states, and turns taps on its buttons into mediator events or numbered commands to a
 * PlayerUICooperation. showTip is the entry point: it stores the requested TipLayerType in
 * currentType, hides every tip widget, then shows only the subset that type needs. reset hides the
 * whole layer and clears currentType. Click handling, the network-tip filter and isNetTipShowing
 * all branch on that shared currentType. Events and commands are skipped while setMediator or
 * setPlayerUICooperation has not been called, and setPlayStyle decides which layout branch
 * updateLayoutForStyle applies.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.app.AppContext;
import com.daldevik.miniplayer.MiniPlayerUtil;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.daldevik.view.PercentRing;
import com.kg.helper.AppHelper;
import com.kg.v1.ui.DialogHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.index.base.PlayStatusManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.update.BfSdkConfigTools;
import com.kg.v1.view.LoadingDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.TimeUtils;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.ScreenUtils;

/**
 * Overlay view that listens to its own buttons through one onClick dispatcher that switches on
 * view id; it consumes touches by default so that taps do not reach the player beneath it.
 */
public class UiPlayerTipLayer extends RelativeLayout implements View.OnClickListener {

    /**
     * One-shot flag shared by every instance. showTip reads it only when no network tip is
     * showing, and clears it on that first use, so it lets exactly one later network tip through
     * even when the current tip is a non-playing state.
     */
    public static boolean skipNetTip = false;// 为true时,下一次网络提示跳过"当前未在播放则忽略"的判断

    private ImageView loadingProgress;
    private ImageView posterImage, backImage, playImage, retryPlayImage/*暂停页面重播按钮*/
            , toLandscapeImage/*尾部的旋转屏幕按钮*/
            , floatPlayImage/*进入小窗播放*/;

    private TextView tipContentText, retryText, titleText, durationText;
    private View controllerBottomArea/*尾部的播放进度*/, centerDownLayout, completionArea
            , autoPlayNextTip /*尾部自动播放下一个Tips*/
            ;
    private Button centerDownButton;

    private TextView nextPlayNameText, nextPlayFromText/*自动播放下一个.播放来源*/, nextPlayTipText;
    private ImageView nextPlayImage, nextPlayCancelImage;

    private PercentRing percentRing;


    private LoadingDrawable loadingDrawable;
    /**
     * The tip currently shown, or null when nothing is shown. showTip sets it, while reset and the
     * cellular-dialog cancel button clear it. A null value also changes what the play image does
     * in onClick.
     */
    private TipLayerType currentType;
    /**
     * Holds the PlayerEventHandler built by setMediator, so the same object both sends events from
     * this layer and receives events for it.
     */
    private MediatorColleague mediator;
    private PlayStyle playStyle;
    /**
     * Time of the last accepted click in milliseconds, used by onClick to drop taps that come
     * within 200 ms of each other.
     */
    private long lastClickTime;
    private View titleArea, posterCover/*封面的黑色蒙层*/;
    private PlayerUICooperation playerUiCooperation;
    private SeekBar progressSeekBar;
    /**
     * The cellular-network dialog currently open, kept so that a second request does not stack
     * another dialog and so that a later Wi-Fi or no-network tip can dismiss it.
     */
    private Dialog cellularDialog;
    private View reSplitLine;
    private View completionShareText; // 尾部的分享按钮

    public UiPlayerTipLayer(Context context) {
        this(context, null);
    }

    public UiPlayerTipLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerTipLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the tip layout, configures the spinner drawable and wires every clickable child to
     * this view's onClick. The listeners must be set here, because onClick tells the buttons apart
     * only by their ids.
     */
    private void initViews() {
        int bgColor = getResources().getColor(R.color.black);
        setBackgroundColor(bgColor);
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so lookups on ui and on this search the same tree.
        View ui = View.inflate(getContext(), R.layout.player_ui_popupwindow_tip, this);
        loadingProgress = (ImageView) ui.findViewById(R.id.tip_content_loading_pb);
        // The spinner is a white trimmed arc with no arrow. showTip starts it only for Loading,
        // and reset and onDetachedFromWindow stop it.
        loadingDrawable = new LoadingDrawable(getContext(), loadingProgress);
        loadingDrawable.setBackgroundColor(R.color.transparent);
        loadingDrawable.setColorSchemeColors(new int[]{getResources().getColor(R.color.white)});
        loadingDrawable.updateSizes(0);
        loadingDrawable.setArrowScale(1.0f);
        loadingDrawable.setStartEndTrim(0f, 0.5f);
        loadingDrawable.showArrow(false);
        loadingDrawable.setAlpha(0xff);
        loadingProgress.setImageDrawable(loadingDrawable);
        tipContentText = (TextView) ui.findViewById(R.id.tip_content_tx);
        retryText = (TextView) ui.findViewById(R.id.tip_retry_tx);
        playImage = (ImageView) ui.findViewById(R.id.tip_play_img);
        backImage = (ImageView) ui.findViewById(R.id.player_top_back_img);
        backImage.setOnClickListener(this);
        titleText = (TextView) ui.findViewById(R.id.player_title_textview);
        titleArea = ui.findViewById(R.id.ui_player_tip_layer_title_area);
        posterImage = (ImageView) ui.findViewById(R.id.tip_movie_poster_img);
        posterCover = ui.findViewById(R.id.tip_movie_poster_img_cover);
        completionArea = ui.findViewById(R.id.tip_completion_area);
        completionShareText = ui.findViewById(R.id.tip_play_share_tx);
        reSplitLine = ui.findViewById(R.id.tip_re_split_line);
        completionShareText.setOnClickListener(this);

        ui.findViewById(R.id.tip_re_play_tx).setOnClickListener(this);
        retryText.setOnClickListener(this);
        playImage.setOnClickListener(this);
        centerDownLayout = findViewById(R.id.kg_player_center_down_ly);
        findViewById(R.id.kg_down_img).setOnClickListener(this);
        centerDownButton = (Button) findViewById(R.id.kg_down_center_btn);
        centerDownButton.setOnClickListener(this);

        autoPlayNextTip = ui.findViewById(R.id.auto_play_next_tip);
        nextPlayNameText = (TextView) ui.findViewById(R.id.next_play_video_name_tx);
        nextPlayCancelImage = (ImageView) ui.findViewById(R.id.next_play_video_cancel_tip);
        nextPlayFromText = (TextView) ui.findViewById(R.id.next_play_video_from_tip);
        nextPlayImage = (ImageView) ui.findViewById(R.id.next_play_video_img);
        percentRing = (PercentRing) ui.findViewById(R.id.next_play_percent_ring);
        nextPlayTipText = (TextView) ui.findViewById(R.id.next_play_video_tip);
        retryPlayImage = (ImageView) ui.findViewById(R.id.pretend_tip_retry_play_img);
        progressSeekBar = (SeekBar) ui.findViewById(R.id.pretend_tip_play_progress);
        // Dragging the end-of-play progress bar triggers a replay from the chosen position, as
        // handled in SeekBarTouchListener.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarTouchListener());
        durationText = (TextView) ui.findViewById(R.id.pretend_tip_durationTime);
        toLandscapeImage = (ImageView) ui.findViewById(R.id.pretend_tip_player_to_landscape_img);
        toLandscapeImage.setOnClickListener(this);
        floatPlayImage = (ImageView) findViewById(R.id.pretend_tip_player_float_play_img);
        floatPlayImage.setOnClickListener(this);
        controllerBottomArea = ui.findViewById(R.id.pretend_tip_controller_bottom_area);

        nextPlayCancelImage.setOnClickListener(this);
        nextPlayImage.setOnClickListener(this);
        retryPlayImage.setOnClickListener(this);
    }


    /**
     * Asks whether to keep playing over mobile data. If a dialog from an earlier call is still
     * showing, it returns without opening another. AppHelper.useCellularNetworkDialog picks
     * between two dialog styles. In both styles, confirm goes through onContinuePlay and the
     * second button sends user_click_stop_play.
     */
    private void showMobileDataDialog() {
        if (cellularDialog != null && cellularDialog.isShowing()) {
            Logger2.info("network", "cellular network dialog is showing,so ignore");
            return;
        }
        if (AppHelper.useCellularNetworkDialog()) {
            cellularDialog = ToastManager.getInstance().showDialog(
                    (Activity) getContext(),
                    getResources().getString(R.string.tip_cellular_network),
                    false,
                    getResources().getString(R.string.tip_cellular_network_content),
                    getResources().getString(R.string.kg_common_confirm),
                    getResources().getString(R.string.kg_common_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onContinuePlay();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mediator != null) {
                                mediator.sendEvent(EventMessageType.user_click_stop_play, null);
                            }
                            // Clearing the type means a later StopLoad4NetWork tip is not rejected
                            // by the same-type check in showTip. It also means a tap on the play
                            // image then requests a reload instead of reopening this dialog.
                            currentType = null;
                        }
                    }, null, null);
            // The dialog cannot be dismissed with the back key, so it closes only through one of
            // its two buttons or through reset.
            cellularDialog.setCancelable(false);
        } else {
            cellularDialog = DialogHelper.showConfirmDialog((Activity) getContext()
                    , getResources().getString(R.string.tip_stop_load_for_mobile_data)
                    , getResources().getString(R.string.tip_continue_play)
                    , getResources().getString(R.string.tip_abort_play)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onContinuePlay();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mediator != null) {
                                mediator.sendEvent(EventMessageType.user_click_stop_play, null);
                            }
                            currentType = null;
                        }
                    }, false);
        }
    }

    /**
     * Shared handler for every "continue on mobile data" choice. Both facade flags are set before
     * the reload event is sent, and reset runs first so that the overlay and any open dialog are
     * gone when playback restarts.
     */
    private void onContinuePlay() {
        PlayerModuleFacade.cellularPlayAllowed = true;
        PlayerModuleFacade.cellularPlayConfirmed = true;
        reset();
        if (mediator != null) {
            mediator.sendEvent(EventMessageType.user_click_reload_play, null);
        }
    }

    /**
     * 根据当前的样式更新布局
     */
    private void updateLayoutForStyle() {
        // Orientation is read on every call rather than cached, so refreshLayout and
        // onRefreshRequest pick up a rotation when they are called again.
        boolean isLandscape = ScreenUtils.isLandscape(getContext());
        // These two defaults are overwritten again by the Float branch and repeated by the default
        // branch, so they take effect as set here only for Friends.
        nextPlayCancelImage.setImageResource(isLandscape ? R.drawable.auto_play_cancel_h_selector : R.drawable.auto_play_cancel_v_selector);
        nextPlayFromText.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        // Friends style hides every auto-play-next and share widget, leaving only the replay
        // controls.
        if (PlayStyle.Friends == playStyle) {
            nextPlayCancelImage.setVisibility(View.GONE);
            nextPlayFromText.setVisibility(View.GONE);
            nextPlayImage.setVisibility(View.GONE);
            nextPlayTipText.setVisibility(View.GONE);
            nextPlayNameText.setVisibility(View.GONE);
            reSplitLine.setVisibility(View.GONE);
            completionShareText.setVisibility(View.GONE);
            percentRing.setVisibility(View.GONE);
        } else if (PlayStyle.Float == playStyle) {
            nextPlayCancelImage.setImageResource(R.drawable.auto_play_cancel_v_selector);
            nextPlayFromText.setVisibility(View.GONE);
            nextPlayImage.setImageResource(R.drawable.auto_play_play_v_selector);
            nextPlayTipText.setVisibility(View.INVISIBLE);
            nextPlayNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            reSplitLine.setVisibility(View.GONE);
            completionShareText.setVisibility(View.GONE);
            // The same margin_20 value is used for the cancel icon's top padding and for the name
            // text's side padding.
            int marginValue = (int) getResources().getDimension(R.dimen.margin_20);
            nextPlayCancelImage.setPadding(0, marginValue, 0, 0);
            controllerBottomArea.setVisibility(View.GONE);
            nextPlayNameText.setPadding(marginValue, 0, marginValue, 0);
            ViewGroup.LayoutParams lp = percentRing.getLayoutParams();
            lp.width = (int) getResources().getDimension(R.dimen.margin_50);
            lp.height = lp.width;
            percentRing.setLayoutParams(lp);
        } else {
            nextPlayCancelImage.setImageResource(isLandscape ? R.drawable.auto_play_cancel_h_selector : R.drawable.auto_play_cancel_v_selector);
            nextPlayFromText.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
            nextPlayTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLandscape ? 14 : 11);
            nextPlayImage.setImageResource(isLandscape ? R.drawable.auto_play_play_h_selector : R.drawable.auto_play_play_v_selector);
            nextPlayImage.setPadding(isLandscape ? (int) getResources().getDimension(R.dimen.margin_6)
                    : (int) getResources().getDimension(R.dimen.margin_2), 0, 0, 0);

            retryPlayImage.setImageResource(isLandscape ? R.drawable.kg_wait_next_replay_h_selector : R.drawable.kg_wait_next_replay_selector);
            toLandscapeImage.setImageResource(isLandscape ? R.drawable.player_to_vertical_selector : R.drawable.player_to_landscape_selector);
            progressSeekBar.setThumb(getResources().getDrawable(isLandscape
                    ? R.drawable.kg_v1_seekbar_thumb : R.drawable.kg_v1_v_seekbar_thumb));
            // Landscape uses an 80-unit ring with a 30 top pad on the cancel icon and a 3 top
            // margin on the back button, while portrait uses 60, 20 and 0. Ring width and height
            // are always set equal, so the ring stays round.
            if (isLandscape) {
                int marginValue = (int) getResources().getDimension(R.dimen.margin_30);
                nextPlayCancelImage.setPadding(0, marginValue, 0, 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) backImage.getLayoutParams();
                marginLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_3);
                backImage.setLayoutParams(marginLayoutParams);

                ViewGroup.LayoutParams lp = percentRing.getLayoutParams();
                lp.width = (int) getResources().getDimension(R.dimen.margin_80);
                lp.height = lp.width;
                percentRing.setLayoutParams(lp);
            } else {
                int marginValue = (int) getResources().getDimension(R.dimen.margin_20);
                nextPlayCancelImage.setPadding(0, marginValue, 0, 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) backImage.getLayoutParams();
                marginLayoutParams.topMargin = 0;
                backImage.setLayoutParams(marginLayoutParams);
                ViewGroup.LayoutParams lp = percentRing.getLayoutParams();
                lp.width = (int) getResources().getDimension(R.dimen.margin_60);
                lp.height = lp.width;
                percentRing.setLayoutParams(lp);
            }
        }
        // This second step reads autoPlayNextTip's visibility, so callers must toggle that view
        // before calling here, as the completion and cancel paths do.
        if (PlayStyle.Square == playStyle) {
            // In Square style the back button appears only when getViewStatus() is 2 and the
            // auto-next tip is hidden. For example, status 2 with the tip hidden shows it, and
            // status 1 hides it.
            if (PlayStatusManager.getInstance().getViewStatus() == 2) {
                if (autoPlayNextTip.getVisibility() != View.VISIBLE) {
                    backImage.setVisibility(View.VISIBLE);
                } else {
                    backImage.setVisibility(View.GONE);
                }
            } else {
                backImage.setVisibility(View.GONE);
            }
            // For example, portrait with status 2 hides the title. Landscape with status 2 shows
            // the title with its gradient background unless the auto-next tip is up.
            if (!isLandscape && PlayStatusManager.getInstance().getViewStatus() == 2) {
                titleText.setVisibility(View.GONE);
                titleArea.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                if (autoPlayNextTip.getVisibility() != View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                    titleArea.setBackgroundResource(R.drawable.poly_v2_home_movie_name_bg);
                } else {
                    titleText.setVisibility(View.GONE);
                    titleArea.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        } else {
            // Float and Friends never show the back button or the title. Other styles show the
            // back button whenever the auto-next tip is hidden, but show the title only in
            // landscape.
            if (PlayStyle.Float == playStyle || PlayStyle.Friends == playStyle) {
                backImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                titleArea.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                if (autoPlayNextTip.getVisibility() != View.VISIBLE) {
                    backImage.setVisibility(View.VISIBLE);
                } else {
                    backImage.setVisibility(View.GONE);
                }
                if (isLandscape && autoPlayNextTip.getVisibility() != View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                    titleArea.setBackgroundResource(R.drawable.poly_v2_home_movie_name_bg);
                } else {
                    titleText.setVisibility(View.GONE);
                    titleArea.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

        }
    }

    // 重置并隐藏自身
    public void reset() {
        // Dismisses the cellular dialog first so that no prompt stays open over a hidden layer,
        // then stops the spinner and hides everything.
        if (cellularDialog != null && cellularDialog.isShowing()) {
            cellularDialog.dismiss();
            cellularDialog = null;
        }
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        setVisibility(View.GONE);
        currentType = null;
        // Stops any auto-play countdown, so that a later completion tip starts from a clean ring.
        percentRing.reset();
    }

    public void onOrientationChanged(int orientation) {
    }

    /**
     * @param tipLayerType
     * @param text
     * @param userAction   是否用户操作
     */
    public void showTip(TipLayerType tipLayerType, String text, boolean userAction) {

        if (Logger2.isEnabled()) {
            Logger2.debug("UiPlayerTipLayer", "type = " + tipLayerType + " ; extra = " + text + "; byUser = " + userAction);
        }
        // A null type is rejected outright because currentType uses null to mean that no tip is
        // shown.
        if (tipLayerType == null) {
            throw new IllegalArgumentException("param TipLayerType is null");
        }

        // Asking again for the tip already shown does nothing, except that a stalled Loading
        // spinner is restarted. SimpleText is exempt because each call can carry different text.
        if (currentType == tipLayerType && currentType != TipLayerType.SimpleText) {
            if (currentType == TipLayerType.Loading) {
                if (loadingDrawable != null && !loadingDrawable.isRunning()) {
                    loadingDrawable.stop();
                    loadingDrawable.start();
                }
            }
            if (Logger2.isEnabled()) {
                Logger2.info("UiPlayerTipLayer", "show tip ignore, same tip type");
            }
            return;
        }
        // Network tips that arrive while the player is idle (error, completion, waiting or
        // next-video failure) are dropped unless the user caused them or skipNetTip is set. The
        // filter is skipped when a network tip is already showing, so one network tip can always
        // replace another.
        if (tipLayerType == TipLayerType.NetNone || tipLayerType == TipLayerType.NetWifi || tipLayerType == TipLayerType.StopLoad4NetWork) {
            if (!isNetTipShowing()) {
                if (skipNetTip) {
                    skipNetTip = false;
                } else if (!userAction
                        && (currentType == TipLayerType.ErrorRetry
                        || currentType == TipLayerType.PlayCompletion
                        || currentType == TipLayerType.WaitingPlay
                        || currentType == TipLayerType.ErrorForRequestNextVideoFail)) {
                    Logger2.info("UiPlayerTipLayer", "show tip ignore, net change  but current not play");
                    return;
                }
            }
            // The mobile-data dialog is used only in full player styles. Float and Friends show
            // the message inline in the switch below instead. A Wi-Fi or no-network tip closes any
            // open dialog, since the choice it asked for no longer applies.
            if (playStyle != PlayStyle.Float && playStyle != PlayStyle.Friends) {
                if (tipLayerType == TipLayerType.StopLoad4NetWork) {
                    showMobileDataDialog();
                }
                if ((tipLayerType == TipLayerType.NetWifi || tipLayerType == TipLayerType.NetNone) && (cellularDialog != null) && cellularDialog.isShowing()) {
                    cellularDialog.dismiss();
                    cellularDialog = null;
                }
            }
        }
        // Every tip widget is hidden and the ring reset before the switch, so each case only needs
        // to show what its type uses. The poster cover is shown by default and hidden only for
        // Loading.
        this.currentType = tipLayerType;
        setVisibility(View.VISIBLE);
        if (loadingDrawable != null) loadingDrawable.stop();
        loadingProgress.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        tipContentText.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        autoPlayNextTip.setVisibility(View.GONE);
        percentRing.reset();
        if (completionArea.getVisibility() == View.VISIBLE) completionArea.setVisibility(View.GONE);
        if (centerDownLayout.getVisibility() == View.VISIBLE) {
            centerDownLayout.setVisibility(View.GONE);
        }
        posterCover.setVisibility(View.VISIBLE);
        switch (tipLayerType) {
            case Loading:
                posterCover.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                if (loadingDrawable != null) loadingDrawable.start();
                break;
            case PlayCompletion:
                // Reads the config item at index 1 only when the config list exists. Without it,
                // the download branch is skipped.
                BfSdkConfigTools.ConfigItem botConfig = null;
                if (BfSdkConfigTools.configItems != null) {
                    botConfig = BfSdkConfigTools.configItems.get(1);
                }
                // The download prompt needs all four conditions: the download button is allowed,
                // the config item has status 1, and the named package is not installed. It takes
                // priority over auto-play-next and the normal completion area, and the break ends
                // the case.
                if (AppHelper.canShowDownloadButton() && botConfig != null && botConfig.status == 1 && !AppUtil.isAppInstalled(getContext().getApplicationContext(), "com.lanmeza.video")) {
                    //中间的下载按钮
                    centerDownButton.setText(botConfig.text);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the config's textColor must be a valid color string.
                    centerDownButton.setTextColor(Color.parseColor(botConfig.textColor));
                    centerDownLayout.setVisibility(View.VISIBLE);
                    if (playerUiCooperation != null) playerUiCooperation.handleCommand(13);
                    break;
                }
                // 如果有下一个就展示下一个
                if (playerUiCooperation != null && 1 == playerUiCooperation.handleCommand(5)) {
                    backImage.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    titleArea.setBackgroundColor(getResources().getColor(R.color.transparent));
                    autoPlayNextTip.setVisibility(View.VISIBLE);
                    // The ring animates only when command 6 answers 1. Otherwise it stays reset,
                    // and the panel shows without a countdown.
                    if (1 == playerUiCooperation.handleCommand(6)) {
                        //是否可以重新开启倒计时
                        percentRing.startAnimation();
                    } else {
                        percentRing.reset();
                    }
                    break;
                }

                // 没有则正常切换
                completionArea.setVisibility(View.VISIBLE);
                updateLayoutForStyle();
                if (playerUiCooperation != null) playerUiCooperation.handleCommand(10);
                break;
            case SimpleText:
                tipContentText.setText(text);
                tipContentText.setVisibility(View.VISIBLE);
                break;
            // Float and Friends show the mobile-data text and a retry label inline. Other styles
            // show only the play image, whose tap opens the dialog through onClick.
            case StopLoad4NetWork:
                if (playStyle == PlayStyle.Float || playStyle == PlayStyle.Friends) {
                    tipContentText.setText(getContext().getString(R.string.tip_stop_load_for_mobile_data));
                    tipContentText.setVisibility(View.VISIBLE);

                    retryText.setText(getContext().getString(R.string.tip_click_to_video_for_play));
                    retryText.setVisibility(View.VISIBLE);
                } else {
                    playImage.setVisibility(View.VISIBLE);
                }
                break;
            // The cases fall through on purpose. For example, NetNone with empty text sets the
            // no-connection string, the NetWifi check then sees non-empty text and leaves it, and
            // the error case finally shows it with the retry label. An explicit text passes
            // through all three checks unchanged.
            case NetNone:
                if (TextUtils.isEmpty(text)) {
                    text = AppContext.getContext().getString(R.string.net_tip_no_connect);
                }
            case NetWifi:
                if (TextUtils.isEmpty(text)) {
                    text = AppContext.getContext().getString(R.string.net_tip_wifi_connect);
                }
            case ErrorRetry://播放失败重试
            case ErrorForRequestNextVideoFail:
                if (TextUtils.isEmpty(text)) {
                    text = AppContext.getContext().getString(R.string.tip_stop_play_for_error);
                }
                tipContentText.setText(text);
                tipContentText.setVisibility(View.VISIBLE);
                retryText.setText(getContext().getString(R.string.tip_click_to_video_for_retry));
                retryText.setVisibility(View.VISIBLE);
                break;
            // Shows only the play image. A tap on it then sends a plain retry event, because
            // currentType is WaitingPlay.
            case WaitingPlay:
                playImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the poster, the titles and the auto-next labels from the playing video, and sets the
     * share and float buttons from its type and key. A null data center or a null playing video
     * blanks the text fields and the poster.
     */
    public void bindVideo(PlayDataCenter videoInfoData) {
        if (videoInfoData != null && videoInfoData.getPlayingVideo() != null) {
            ImageLoader.getInstance().displayImage(videoInfoData.getPlayingVideo().getSourceUrl(), posterImage, ImageOptions.getDefaultOptions());
            titleText.setText(videoInfoData.getCurrentVideoTitle());
            nextPlayNameText.setText(videoInfoData.getCurrentVideoTitle());
            nextPlayFromText.setText(videoInfoData.getPlayingVideo().getTitle());

            VideoModel video = videoInfoData.getPlayingVideo();
            // Share and its divider are hidden for ad videos, for View style, and in Default style
            // for a local video with an empty key. Every other video shows them.
            if (VideoType.ADVideo == video.getVideoType()
                    || (playStyle == PlayStyle.View || (playStyle == PlayStyle.Default && video.getVideoType() == VideoType.LocalVideo && TextUtils.isEmpty(video.getKey())))) {
                reSplitLine.setVisibility(View.GONE);
                completionShareText.setVisibility(View.GONE);
            } else {
                reSplitLine.setVisibility(View.VISIBLE);
                completionShareText.setVisibility(View.VISIBLE);
            }

            // The float-play button appears only when float play is enabled,
            // PlayerExtrasBusiness.isNotCached() is true and the playing video has a non-empty
            // key.
            if (!AppHelper.isFloatPlayDisabled() && PlayerExtrasBusiness.isNotCached() && !TextUtils.isEmpty(videoInfoData.getPlayingVideo().getKey())) {
                floatPlayImage.setVisibility(View.VISIBLE);
            } else {
                floatPlayImage.setVisibility(View.GONE);
            }
        } else {
            titleText.setText("");
            nextPlayNameText.setText("");
            nextPlayFromText.setText("");
            posterImage.setImageDrawable(null);
        }
    }


    /**
     * The visibility argument is ignored, and the layout is rebuilt from the play style and
     * orientation alone.
     */
    public void refreshLayout(boolean llcontrolBarVisible) {
        updateLayoutForStyle();
    }

    /**
     * True for the three network tip types only. showTip uses it to let one network tip replace
     * another without filtering.
     */
    public boolean isNetTipShowing() {
        return currentType == TipLayerType.StopLoad4NetWork
                || currentType == TipLayerType.NetNone
                || currentType == TipLayerType.NetWifi;
    }


    public void onHidden() {
    }


    public void onRefreshRequest() {
        updateLayoutForStyle();
    }

    /**
     * 获取当前tip类型
     */
    public TipLayerType getCurrentTipLayerType() {
        return currentType;
    }

    @Override
    public void onClick(View v) {
        // Taps that come less than 200 ms after the last accepted one are dropped. For example,
        // with one accepted at t=1000, a tap at 1150 is ignored and one at 1200 is handled. This
        // also applies to performClick calls from the seek bar.
        boolean canClick = System.currentTimeMillis() - lastClickTime >= 200;
        if (canClick) {// 防止tips被快速响应
            lastClickTime = System.currentTimeMillis();
            if (v.getId() == R.id.player_top_back_img) {
                if (mediator != null) mediator.sendEvent(EventMessageType.user_keyBack, null);
            } else if (v.getId() == R.id.tip_retry_tx) { //重试
                // The retry label acts according to the current tip. After an error it shows
                // Loading and asks for a retry. On a network tip it reloads, granting mobile-data
                // playback first if the tip was StopLoad4NetWork. After a failed next-video
                // request it shows Loading and sends command 9.
                if (currentType == TipLayerType.ErrorRetry) {
                    showTip(TipLayerType.Loading, null, true);
                    if (mediator != null) {
                        mediator.sendEvent(EventMessageType.user_click_retry_play, null);
                    }
                    StatisticsManager.getInstance().reportVideoRetryPlayClick(3);
                } else if (isNetTipShowing()) {
                    if (currentType == TipLayerType.StopLoad4NetWork) {
                        PlayerModuleFacade.cellularPlayAllowed = true;
                        PlayerModuleFacade.cellularPlayConfirmed = true;
                    }
                    // reset runs before the reload event so that the network tip and any open
                    // dialog are cleared first.
                    reset();
                    if (mediator != null) {
                        mediator.sendEvent(EventMessageType.user_click_reload_play, null);
                    }
                } else if (currentType == TipLayerType.ErrorForRequestNextVideoFail) {
                    showTip(TipLayerType.Loading, null, true);
                    if (playerUiCooperation != null) playerUiCooperation.handleCommand(9);
                }
            } else if (v.getId() == R.id.tip_play_share_tx) {//分享
                if (playerUiCooperation != null) playerUiCooperation.handleCommand(2);
            } else if (v.getId() == R.id.tip_re_play_tx) {//重新播放
                // Replay from the completion area sends the retry event with a message marked
                // cancelled, whereas the error-retry path above sends a null message.
                showTip(TipLayerType.Loading, null, true);
                if (mediator != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setCancelled(true);
                    mediator.sendEvent(EventMessageType.user_click_retry_play, eventMessage);
                }
                StatisticsManager.getInstance().reportVideoRetryPlayClick(3);
            } else if (v.getId() == R.id.kg_down_center_btn || v.getId() == R.id.kg_down_img) {
                centerDownLayout.setVisibility(View.GONE);
                completionArea.setVisibility(View.VISIBLE);
                BfSdkConfigTools.markAction(getContext().getApplicationContext(), 1);

                if (playerUiCooperation != null) playerUiCooperation.handleCommand(12);
            } else if (v.getId() == R.id.tip_play_img) {//mobile data dialog
                // The play image needs a non-null mediator in this branch, which the other
                // branches check before using it. With no tip recorded, for example after the
                // cellular dialog's cancel button, it asks for a reload with a cancelled message.
                if (currentType == null) {
                    // 重新加载
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setCancelled(true);
                    mediator.sendEvent(EventMessageType.user_click_retry_play, eventMessage);
                } else if (currentType == TipLayerType.WaitingPlay) { //等待播放
                    if (mediator != null) {
                        mediator.sendEvent(EventMessageType.user_click_retry_play, null);
                    }
                } else {
                    // Reached for StopLoad4NetWork, where showTip displays this image in full
                    // styles, so the tap reopens the mobile-data question.
                    showMobileDataDialog();
                }
            } else if (v.getId() == R.id.pretend_tip_retry_play_img) {
                // The end-of-play replay sends command 4 before the cancelled retry event. The
                // seek bar reaches this same path through performClick.
                showTip(TipLayerType.Loading, null, true);
                if (playerUiCooperation != null) playerUiCooperation.handleCommand(4);
                if (mediator != null) { // 重新加载

                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setCancelled(true);
                    mediator.sendEvent(EventMessageType.user_click_retry_play, eventMessage);
                }
                StatisticsManager.getInstance().reportVideoRetryPlayClick(3);

            } else if (v.getId() == R.id.pretend_tip_player_to_landscape_img) {//横竖屏切换
                if (mediator != null) mediator.sendEvent(EventMessageType.user_toggleScreen, null);
            } else if (v.getId() == R.id.pretend_tip_player_float_play_img) {//切换到小窗播放
                // Float play is requested only when MiniPlayerUtil allows it for the hosting
                // activity, which must be an Activity for the cast to succeed.
                if (MiniPlayerUtil.canEnterFloatPlay((Activity) getContext())) {
                    if (mediator != null) mediator.sendEvent(EventMessageType.user_changeToFloatPlay, null);
                }
            } else if (v.getId() == R.id.next_play_video_cancel_tip) {// 取消自动播放下一个
                // Cancelling auto-play restores the completion area before updateLayoutForStyle
                // runs, so the back button and title come back for the new visibility.
                completionArea.setVisibility(View.VISIBLE);
                autoPlayNextTip.setVisibility(View.GONE);
                if (playerUiCooperation != null) playerUiCooperation.handleCommand(3);
                updateLayoutForStyle();
            } else if (v.getId() == R.id.next_play_video_img) {// 立即播放
                if (playerUiCooperation != null) playerUiCooperation.handleCommand(7);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingDrawable != null && loadingDrawable.isRunning())
            loadingDrawable.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean shouldCosumeTouchEvent = true;
        if (PlayStyle.Float == playStyle || PlayStyle.Friends == playStyle) {
            shouldCosumeTouchEvent = super.onTouchEvent(event);
        } else if (PlayStatusManager.getInstance().getViewStatus() == 1 && !PlayerActivityV2.playerActive) {
            shouldCosumeTouchEvent = super.onTouchEvent(event);
        }
        return shouldCosumeTouchEvent;
    }

    /**
     * Kinds of tip that showTip can render. Three of them, StopLoad4NetWork, NetNone and NetWifi,
     * count as network tips for filtering and retry handling.
     */
    public enum TipLayerType {
        /**
         * 正在加载
         */
        Loading,
        /**
         * 仅仅是tip
         */
        SimpleText,
        /**
         * 移动网络下的提示
         */
        StopLoad4NetWork,
        /**
         * 网络不可用的提示
         */
        NetNone,
        /**
         * wifi 可用
         */
        NetWifi,
        /**
         * 直接重试 （失败时的重试按钮）
         */
        ErrorRetry,
        /**
         * 请求下一个视频失败
         */
        ErrorForRequestNextVideoFail,
        /**
         * 播放完成
         */
        PlayCompletion,
        /**
         * 等待播放
         */
        WaitingPlay;
    }

    /**
     * Max and progress are both set to the full duration, so the end-of-play bar starts full and
     * the label shows the total length.
     */
    public void setDuration(int duration) {
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(duration);
        durationText.setText(TimeUtils.formatDuration(duration));
    }

    /**
     * Each call wraps the given mediator in a new PlayerEventHandler, so this layer sends and
     * receives events through the latest one.
     */
    public void setMediator(Mediator mediator) {
        this.mediator = new PlayerEventHandler(mediator);
    }

    /**
     * The extra top padding on the completion area is applied only for Square style, and only when
     * it is not disabled. Other styles leave the existing padding unchanged.
     */
    public void setPlayStyle(PlayStyle playStyle) {
        this.playStyle = playStyle;

        if (playStyle == PlayStyle.Square && !PlayerExtrasBusiness.isSquareTopPaddingDisabled()) {
            int margin30 = (int) getResources().getDimension(R.dimen.margin_30);
            completionArea.setPadding(0, margin30, 0, 0);
        }
    }


    /**
     * Turns a drag on the end-of-play bar into a replay from the chosen position. Touching the bar
     * stops the auto-play countdown and sends command 4.
     */
    private class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            percentRing.reset();
            if (playerUiCooperation != null) playerUiCooperation.handleCommand(4);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The released position is stored for the current video's key before the replay
            // starts. performClick then runs the retry-image branch of onClick, including its 200
            // ms debounce.
            int progress = seekBar.getProgress();
            //更新到本地的临时记忆中.
            if (mediator != null) {
                PlayDataCenter playData = (PlayDataCenter) mediator.queryProvider(ProviderType.play_PlayData);
                if (playData != null && playData.getCurrentVideo() != null) {
                    PlayerExtrasBusiness.setPositionFor(playData.getCurrentVideo().getKey(), progress);
                }
            }
            retryPlayImage.performClick();
        }
    }

    public void setPlayerUICooperation(PlayerUICooperation playerUiCooperation) {
        this.playerUiCooperation = playerUiCooperation;
    }

    /**
     * Receives mediator events for this layer. It reacts only to changes in the auto-play-next
     * condition and to a switch into float play.
     */
    private class PlayerEventHandler extends MediatorColleague {

        public PlayerEventHandler(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected void onEvent(EventMessageType eventMessageType, EventMessage message) {
            if (EventMessageType.auto_play_next_condition_change == eventMessageType) {
                // Only matters while the auto-next panel is visible. A cancelled message restarts
                // the countdown when command 6 answers 1, and any other case stops it.
                if (autoPlayNextTip.getVisibility() == View.VISIBLE) {
                    if (message.isCancelled()) {
                        if (1 == playerUiCooperation.handleCommand(6)) {
                            //是否可以重新开启倒计时
                            percentRing.startAnimation();
                        } else {
                            percentRing.reset();
                        }
                    } else {
                        percentRing.reset();
                    }
                }
            } else if (EventMessageType.user_changeToFloatPlay == eventMessageType) {
                showTip(TipLayerType.WaitingPlay, null, true);
            }
        }
    }

}

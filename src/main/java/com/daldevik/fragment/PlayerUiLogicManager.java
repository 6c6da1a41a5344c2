/*
 * Drives a video player's interface and state from player callbacks and host lifecycle calls.
 * bindPlayer attaches one set of listeners to a VideoPlayerControl, and their prepared,
 * completion, error, info and buffering events update a shared PlayerState, the PlayerUi view and
 * playback statistics. A weakly held Handler runs all timed work: a one-second progress tick, the
 * controller re-show after five seconds, a play timeout, a delayed error tip and a ten-second
 * auto-play-next countdown. startPlayer resets per-video state before a player is bound. The
 * prepared callback then starts playback, and stopPlayback reports watch statistics, releases the
 * player and soft-resets state. Next-video requests and data lookups go through a mediator
 * colleague set by setDesignHub.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanveto.player.R;
import com.lanveto.push.PushClient;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.util.ScreenSize;
import com.daldevik.module.primaryplayer.ControllerCallback;
import com.daldevik.module.primaryplayer.NativePlayerModule;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PlaybackListener;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.player.ResolveResult;
import com.daldevik.player.playimpl.PlayerExtraCallback;
import com.daldevik.player.playimpl.SystemVideoView;
import com.daldevik.player.playimpl.VideoPlayerControl;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.kg.helper.AppHelper;
import com.kg.v1.ad.AdCallback;
import com.kg.v1.ad.AdController;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.index.base.PlayStatusManager;
import com.kg.v1.logic.AutoPlayNextWorker;
import com.kg.v1.logic.DeliverPositionTracker;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.logic.PlayerState;
import com.kg.v1.logic.StableValueTracker;
import com.kg.v1.logic.TimeTickMonitor;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.share.ShareData;
import com.kg.v1.share.ShareDialog;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ActivityStateUtil;
import com.kg.v1.support.ToastUtil;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.TimeUtils;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 播放器的界面逻辑，控制播放器状态的改变等
 */
public class PlayerUiLogicManager {
    /**
     * Host activity. Its window gets the keep-screen-on flag while playing, and its orientation
     * decides scene ids, video size and auto-play rules.
     */
    private Activity activity;
    /**
     * Host callback set by setUiCallback. Every use checks it for null, because it may never be
     * set and release clears it.
     */
    private ControllerCallback uiCallback;
    /**
     * Flags shared by almost every method: prepared, preparing, paused for share or network, host
     * paused, pending auto-play and the last error code. The same object is handed to the view, so
     * both sides see the same values.
     */
    private PlayerState playStatus;
    /**
     * Chosen from playStyle in initComponents: the mini view for Float, the friends view for
     * Friends, and the native view for every other style.
     */
    private PlayerUi uiView;
    private PlaybackListener playerListener;
    /**
     * Fixed at construction. It decides which view is built, whether ads and time-tick monitoring
     * exist, and which scene ids are reported.
     */
    private PlayStyle playStyle;
    /**
     * Cached by getPlayData on the first non-null lookup through the mediator, and never looked up
     * again after that.
     */
    private PlayDataCenter playData;
    /**
     * Receives each tick's position and keeps the last value and the duration. Its state changes
     * reach ProgressListener as buffering changes, and stopPlayback reads its last value for watch
     * statistics and the saved position.
     */
    private StableValueTracker progressLogic;
    /**
     * Checked on every progress tick. It calls back into ProgressCallback to report interim watch
     * statistics and window visibility changes.
     */
    private DeliverPositionTracker bufferLogic;
    /**
     * Gets the tick position for auto-fetching a next video. Its parsed Moment is used whenever
     * the play data has no next history item.
     */
    private AutoPlayNextWorker nextVideoLogic;
    /**
     * Video that was current when a new intent replaced the play data. Error and stop statistics
     * prefer it over the current video until stopPlayback sets it back to null.
     */
    private VideoModel pendingVideo;
    /**
     * 时间更新逻辑
     */
    private TimeTickMonitor shareLogic;
    /**
     * 时间更新回调
     */
    private ShareCallback shareCallback;
    /**
     * Created in initComponents with the constructing thread's looper, so the manager has to be
     * built on a thread that has one.
     */
    private MessageHandler handler;
    /**
     * Set by bindPlayer and set to null by stopPlayback, onDetachPlayer and release, so each
     * access checks for null first.
     */
    private VideoPlayerControl player;
    /**
     * Exists only for the Square and Default styles. It is reset on start and stop and gets
     * progress ticks except in the Friends style.
     */
    private AdController adManager;

    /**
     * While true, onStopPlay skips stopPlayback. setIgnoreOperation sets it.
     */
    private boolean ignoreOperation = false;
    /**
     * 扩展消息回调
     */
    private PlayerExtraCallback extraCallback;

    /**
     * These listener instances are created once by initListeners and reused for every player
     * handed to bindPlayer.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnInfoListener infoListener;

    /**
     * Created by setDesignHub. attachTo and release use it without a null check, so setDesignHub
     * has to run before them. Other callers check for null and do nothing without it.
     */
    private MediatorColleague designHub;

    /**
     * 根据页面类型和播放状态，判断统计播放场景id
     */
    private int getPlaySceneInt() {
        // Statistics scene id, defaulting to 1. Examples: Default style in landscape gives 4,
        // Float with the app in the background gives 3, and Square with view status 1 gives 0.
        int playSceneInt = 1;
        if (playStyle == PlayStyle.Float) {
            // The Float style alone separates the app being in the foreground (2) from the
            // background (3).
            if (ActivityStateUtil.isAppOnForeground(activity)) {
                playSceneInt = 2;
            } else {
                playSceneInt = 3;
            }
        } else if (playStyle == PlayStyle.Friends) {
            playSceneInt = 5;
        } else if (playStyle == PlayStyle.Square && PlayStatusManager.getInstance().getViewStatus() == 1) {
            playSceneInt = 0;
        } else {
            // Styles not matched above report 4 in landscape and keep 1 in portrait.
            boolean landscape = ScreenUtils.isLandscape(activity);
            if (landscape) {
                playSceneInt = 4;
            }
        }
        return playSceneInt;
    }

    /**
     * Source id handed to the auto-play worker through NextVideoCallback.getSource. Float maps to
     * 4 whether the app is in the foreground or not. Friends maps to 5, Square in view status 1
     * keeps 1, and other styles give 3 in landscape and 2 in portrait.
     */
    private int getNextSceneInt() {
        int nextSceneInt = 1;
        if (playStyle == PlayStyle.Float) {
            nextSceneInt = 4;
        } else if (playStyle == PlayStyle.Friends) {
            nextSceneInt = 5;
        } else if (playStyle == PlayStyle.Square && PlayStatusManager.getInstance().getViewStatus() == 1) {
            // 小窗模式保持默认值
        } else {
            boolean landscape = ScreenUtils.isLandscape(activity);
            nextSceneInt = landscape ? 3 : 2;
        }
        return nextSceneInt;
    }

    /**
     * Builds every helper except the mediator colleague and the player. setDesignHub and
     * bindPlayer supply those later.
     */
    public PlayerUiLogicManager(Activity activity, PlayStyle playStyle) {
        this.activity = activity;
        this.playStyle = playStyle;

        initComponents();
    }

    private void initComponents() {
        // All helpers are created eagerly, so later methods can rely on the handler, trackers and
        // worker until release sets them to null.
        handler = new MessageHandler(this);

        progressLogic = new StableValueTracker();
        progressLogic.setListener(new ProgressListener());

        bufferLogic = new DeliverPositionTracker(new ProgressCallback());
        nextVideoLogic = new AutoPlayNextWorker(activity, new NextVideoCallback());

        playStatus = new PlayerState();
        // Example: PlayStyle.Float gets PlayerUiMiniImpl. Default, Square and View all fall to the
        // native view.
        if (playStyle == PlayStyle.Float) {
            uiView = new PlayerUiMiniImpl(getActivity());
        } else if (playStyle == PlayStyle.Friends) {
            uiView = new PlayerUiFriendsImpl(getActivity());
        } else {
            uiView = new PlayerUiNativeImpl(getActivity());
            // Only Default and Square get time-tick and battery updates, and both of them use the
            // native view.
            if (playStyle == PlayStyle.Default || playStyle == PlayStyle.Square) {
                shareCallback = new ShareCallback();
                shareLogic = new TimeTickMonitor(activity, shareCallback);
            }
        }

        // The view gets the same PlayerState instance and a back reference so it can call the
        // protected control methods.
        uiView.setPlayLogicStatus(playStatus);
        uiView.setPlayerUiLogicManager(this);

        // Ads exist only for Square and Default. Every other use of adManager checks it for null.
        if (PlayStyle.Square == playStyle || PlayStyle.Default == playStyle) {
            adManager = new AdController();
            adManager.setListener(new AdListener());
        }

        // Listeners have to exist before bindPlayer hands them to a player.
        initListeners();
    }

    private Activity getActivity() {
        return activity;
    }

    private void initListeners() {
        // Each listener is created only if absent, so a second call keeps the instances already
        // given to a player.
        if (completionListener == null) {
            completionListener = new CompletionListener();
        }

        if (errorListener == null) {
            errorListener = new ErrorListener();
        }

        if (preparedListener == null) {
            preparedListener = new PreparedListener();
        }

        if (videoSizeListener == null) {
            videoSizeListener = new VideoSizeListener();
        }

        if (bufferingListener == null) {
            bufferingListener = new BufferingListener();
        }

        if (extraCallback == null) {
            extraCallback = new ExtraCallback();
        }

        if (infoListener == null) {
            infoListener = new InfoListener();
        }
    }

    /**
     * Holds the manager weakly so queued delayed messages do not keep it alive. Messages that
     * arrive after it has been collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<PlayerUiLogicManager> owner;

        MessageHandler(PlayerUiLogicManager owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerUiLogicManager logic = owner.get();
            if (msg != null && logic != null) {
                switch (msg.what) {
                    // Message 256 re-sends itself every second only while tickPlayback reports the
                    // player as playing. Once playback stops, the loop ends until
                    // scheduleProgress(true) starts it again.
                    case 256:
                        // 每秒刷新播放进度
                        if (logic.tickPlayback()) {
                            sendEmptyMessageDelayed(256, 1000L);
                        }
                        break;
                    // Message 257 is the delayed re-show queued by setControllerVisible,
                    // startPlayback and onControllerTimeout.
                    case 257:
                        logic.showController(true);
                        break;
                    // Message 258 is posted 100 ms after a player error. ErrorListener removes any
                    // earlier one first, so errors in quick succession produce one tip.
                    case 258:
                        logic.showErrorTip();
                        break;
                    // Messages 260 and 261 come from ProgressCallback.onWindowChanged after 100
                    // ms.
                    case 260:
                        logic.setUiVisible(true);
                        break;
                    case 261:
                        logic.setUiVisible(false);
                        break;
                    // Message 262 is armed by startTimeoutTimer and removed by stopTimeoutTimer
                    // once the player prepares or stops.
                    case 262:
                        // 播放超时
                        logic.onTimeout();
                        break;
                    // Message 263 is the ten-second countdown queued by autoPlayNext and the
                    // auto-play condition event.
                    case 263:
                        logic.onAutoPlayNext();
                        break;
                    // Messages 264 and 265 forward to the host callback as commands 1027 and 1028.
                    // 265 acts only when its obj is a String.
                    case 264:
                        logic.notifyTsError();
                        break;
                    case 265:
                        if (msg.obj != null && msg.obj instanceof String) {
                            logic.notifyChangeUri((String) msg.obj);
                        }
                        break;
                    // Message 266 is posted one second after InfoListener sees 22201 with extra 0,
                    // and stopTimeoutTimer removes it.
                    case 266:
                        logic.showTipLayer(UiPlayerTipLayer.TipLayerType.Loading, null, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void setControllerVisible(boolean visible, boolean resetController) {
        // Any queued re-show is removed first, so at most one is pending. Hiding with
        // resetController queues a new one, which brings the controller back through
        // showController(true) five seconds later unless it is removed again.
        handler.removeMessages(257);
        uiView.setControllerShown(visible);
        if (!visible && resetController) {
            handler.sendEmptyMessageDelayed(257, 5000L);
        }
    }

    public void reportPlayError() {
        // Path stays null when there is no play data or resolve result. In that case nothing is
        // reported at all.
        String path = null;
        PlayDataCenter dataCenter = getPlayData();
        if (dataCenter != null) {
            // The pending video from a new intent takes priority, so the error is attributed to
            // the video that was actually playing.
            VideoModel vm = pendingVideo == null ? dataCenter.getCurrentVideo() : pendingVideo;
            ResolveResult resolveResult = dataCenter.getPlayerInfo();
            String videoId = vm == null ? null : vm.getVideoId();
            // Chooses the media URL or the resolved URI according to which one the host reports it
            // is using.
            boolean remote = uiCallback == null ? false : uiCallback.isUsingMediaUrl();
            if (remote) {
                if (resolveResult != null) {
                    path = resolveResult.getMediaUrl();
                }
            } else if (resolveResult != null) {
                path = resolveResult.getUri();
            }
            String info = StatisticsManager.getInstance().getServerIp();
            int errorCode = playStatus.getErrorCode();
            int statisticsErrorCode = StatisticsManager.getInstance().getErrorCode();
            // A non-zero statistics error code overrides the state's code. For example, after
            // onTimeout stores -458, the report carries -458 even though PlayerState holds 0.
            if (statisticsErrorCode != 0) {
                errorCode = statisticsErrorCode;
            }
            StatisticsDeliver.reportVideoError(videoId, path, errorCode, info);
        }
    }

    public void onPause() {
        // A system video view loses its surface when paused, so the flag makes onHostResume show a
        // loading tip.
        if (player instanceof SystemVideoView) {
            playStatus.setSystemViewPaused(true);
        }
        // A queued error tip is removed so it cannot appear over a paused host.
        if (handler.hasMessages(258)) {
            handler.removeMessages(258);
        }
        // Time-tick updates stop while paused. onStart and onResume register them again.
        if (shareLogic != null) {
            shareLogic.unregister();
        }
    }

    public void release() {
        // Every queued message is removed first, so no delayed tick, timeout or countdown runs
        // against the fields set to null below.
        handler.removeCallbacksAndMessages(null);
        if (shareLogic != null) {
            shareLogic.unregister();
        }
        // The colleague is detached from the mediator before it is set to null, so mediator events
        // stop reaching this object.
        designHub.detach();
        uiView.release();
        completionListener = null;
        bufferingListener = null;
        errorListener = null;
        preparedListener = null;
        player = null;
        progressLogic = null;
        nextVideoLogic = null;
        uiView = null;
        designHub = null;
        uiCallback = null;
        bufferLogic = null;
        extraCallback = null;
        shareLogic = null;

        if (adManager != null) {
            // The ad controller's listener is cleared so an ad that loads late cannot call into a
            // released manager.
            adManager.setListener((AdCallback) null);
            adManager = null;
        }
    }

    private boolean tickPlayback() {
        // Returns true whenever the player was playing, which keeps the 256 tick loop alive.
        // Otherwise it returns false and does nothing.
        boolean updated = false;
        if (player != null && player.isPlaying()) {
            updated = true;
            int currentPosition = player.getCurrentPosition();
            // When updateValue returns true, the position is not pushed to the progress bar.
            // Buffering and auto-play checks still run.
            boolean stopped = progressLogic.updateValue(currentPosition);
            if (!stopped) {
                uiView.updateProgress(currentPosition);
            }
            bufferLogic.checkPositions();
            // Friends and View styles never feed the worker, so they never auto-fetch a next
            // video.
            if (playStyle != PlayStyle.Friends && playStyle != PlayStyle.View) {
                nextVideoLogic.triggerAutoPlay(currentPosition);
            }
            if (adManager != null && playStyle != PlayStyle.Friends) {
                adManager.onPlayProgressChange();
            }
            // 剩余2S播放自动暂停
            if (uiView.isControllerVisible()) {
                int diff = player.getDuration() - currentPosition;
                if (diff < 2000) {
                    pausePlayback();
                    uiView.onPlayStateChange(1);
                }
            }
        }
        return updated;
    }

    public void checkNetworkTip() {
        // Offline shows NetNone and Wi-Fi shows NetWifi. Other networks show the stop tip only
        // when cellular play is not yet approved and no remote playback runs. All three tips pass
        // pausedByUser as true.
        NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(AppContext.getContext());
        if (networkStatus == NetWorkTypeUtils.NetworkStatus.OFF) {
            showTipLayer(UiPlayerTipLayer.TipLayerType.NetNone, null, true);
        } else if (networkStatus == NetWorkTypeUtils.NetworkStatus.WIFI) {
            showTipLayer(UiPlayerTipLayer.TipLayerType.NetWifi, null, true);
        } else if (AppHelper.isDownloadEnabled()) {
            // Builds with downloads enabled check the per-video confirmation flag. Other builds
            // check the general cellular permission.
            if (!PlayerModuleFacade.cellularPlayConfirmed && !NativePlayerModule.isRemotePlaying()) {
                showTipLayer(UiPlayerTipLayer.TipLayerType.StopLoad4NetWork, null, true);
            }
        } else {
            if (!PlayerModuleFacade.cellularPlayAllowed && !NativePlayerModule.isRemotePlaying()) {
                showTipLayer(UiPlayerTipLayer.TipLayerType.StopLoad4NetWork, null, true);
            }
        }
    }

    private void showNetworkState(boolean pausedByUser) {
        // Uses the same three-way network mapping without any permission check, and passes the
        // caller's pausedByUser through.
        NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(AppContext.getContext());
        if (networkStatus == NetWorkTypeUtils.NetworkStatus.OFF) {
            showTipLayer(UiPlayerTipLayer.TipLayerType.NetNone, null, pausedByUser);
        } else if (networkStatus == NetWorkTypeUtils.NetworkStatus.WIFI) {
            showTipLayer(UiPlayerTipLayer.TipLayerType.NetWifi, null, pausedByUser);
        } else {
            showTipLayer(UiPlayerTipLayer.TipLayerType.StopLoad4NetWork, null, pausedByUser);
        }
    }

    private void showErrorTip() {
        // The host gets the first chance through command 0. Only when it returns false, or no
        // callback is set, does the generic retry tip appear.
        boolean applyError = uiCallback == null ? false : uiCallback.handleCommand(0, null);
        if (!applyError) {
            String errorTips = getActivity().getResources().getString(R.string.play_tip_error);
            showTipLayer(UiPlayerTipLayer.TipLayerType.ErrorRetry, errorTips, false);
        }
    }

    private void notifyTsError() {
        if (uiCallback != null) {
            // Forwards command 1027 with no argument.
            uiCallback.handleCommand(1027, null);
        }
    }

    private void notifyChangeUri(String uri) {
        if (uiCallback != null) {
            // Forwards the replacement URI as command 1028.
            uiCallback.handleCommand(1028, uri);
        }
    }

    private void setUiVisible(boolean visible) {
        // Reached through messages 260 and 261. The null check covers messages handled after
        // release.
        if (uiView != null) {
            uiView.setWindowVisible(visible);
        }
    }

    private void startTimeoutTimer() {
        // Any earlier timeout is removed, so only one is ever armed.
        handler.removeMessages(262);

        int timeout;
        int seconds;
        NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(activity);
        if (networkStatus == NetWorkTypeUtils.NetworkStatus.WIFI) {
            // Seconds come from settings by network type, 20 by default.
            seconds = SettingsManager.getInstance().getInt("video_view_out_wifi", 20);
        } else {
            seconds = SettingsManager.getInstance().getInt("video_view_time_out_3g", 20);
        }
        timeout = seconds * 1000;
        // Floor of 5000 ms. A setting of 3 gives 3000 ms, which is raised to 5000. A setting of 30
        // gives 30000 ms.
        timeout = Math.max(timeout, 5000);
        handler.sendEmptyMessageDelayed(262, timeout);
        if (Logger2.isEnabled()) {
            Logger2.debug("PlayerUiLogicManager", "playerControlLogic", "timeout = " + timeout);
        }
    }

    private void stopTimeoutTimer() {
        // The delayed loading tip 266 belongs to the same preparing phase, so it is removed
        // together with the timeout.
        handler.removeMessages(262);
        handler.removeMessages(266);
        if (Logger2.isEnabled()) {
            Logger2.debug("PlayerUiLogicManager", "playerControlLogic", "remove timeout message");
        }
    }

    private void onTimeout() {
        // The statistics error code is set before reportPlayError, so the timeout is reported as
        // -458 whatever code the state holds.
        StatisticsManager.getInstance().setErrorCode(-458);
        reportPlayError();
        if (Logger2.isEnabled()) {
            Logger2.warn("PlayerUiLogicManager", "playerControlLogic", "receive timeout message");
        }
        if (uiCallback != null) {
            uiCallback.onPlayTimeout();
        }
    }

    /**
     * Returns whether a next video is available. When triggered, it also binds that video to the
     * view as an override and starts the countdown. Builds with downloads enabled only proceed
     * when the app's package is on top or there is no activity.
     */
    protected boolean autoPlayNext(boolean triggered) {
        boolean canPlayNext = false;
        PlayDataCenter playData = getPlayData();
        if (playData != null && (!AppHelper.isDownloadEnabled() || activity == null || AppUtil.isTopPackage(
                activity.getApplicationContext(), AppHelper.packageName))) {
            // A current video with progress 12 and a queued next video uses the play data's own
            // next video. This path queues the countdown without consulting canAutoPlayNext.
            if (playData.getCurrentVideo().getProgress() == 12 && playData.hasNextVideo()) {
                if (triggered) {
                    playData.setOverrideVideo(playData.getNextVideo());
                    uiView.bindVideo(playData);
                    handler.sendEmptyMessageDelayed(263, 10000L);
                }
                canPlayNext = true;
            } else {
                // Otherwise a next history item is used first, then the worker's parsed result.
                // With neither, the method returns false.
                Moment moment = playData.getNextHistoryItem();

                if (moment == null) {
                    moment = nextVideoLogic.getParsedResult();
                }
                if (moment != null) {
                    if (triggered) {
                        playStatus.setNextVideoShown(true);
                        VideoModel vm = CardEventHandler.createVideoModel(activity, false, moment);
                        playData.setOverrideVideo(vm);
                        uiView.bindVideo(playData);
                        // When auto-play is not allowed right now, the next video is still shown,
                        // but the request is only marked pending instead of queuing message 263.
                        if (canAutoPlayNext()) {
                            handler.sendEmptyMessageDelayed(263, 10000L);
                        } else {
                            if (Logger2.isEnabled()) {
                                Logger2.debug("PlayerUiLogicManager", "can't auto play next execute at once");
                            }
                            playStatus.setAutoPlayPending(true);
                        }
                    }
                    canPlayNext = true;
                } else if (Logger2.isEnabled()) {
                    Logger2.debug("PlayerUiLogicManager", "can't auto play next");
                }
            }
        }
        return canPlayNext;
    }

    public void showTipLayer(UiPlayerTipLayer.TipLayerType tipLayerType, String msg, boolean pausedByUser) {
        // Shortcut for showTip with index 0 and status 0.
        showTip(0, tipLayerType, msg, 0, pausedByUser);
    }

    public void showController(boolean show) {
        // Requests to hide are ignored until the player is prepared. Requests to show always go
        // through.
        if ((!show) && playStatus != null && !playStatus.isPrepared()) {
            Logger2.warn("PlayerUiLogicManager", "ignore show controller view cmd");
            return;
        }
        // On hide, the five-second re-show is queued only if the player is playing. On show,
        // resetController is true, but nothing is queued because only hiding queues.
        setControllerVisible(show, !show ? isPlaying() : true);
    }

    protected void scheduleProgress(boolean schedule) {
        // Removing before sending keeps a single tick chain. Calling it with false just stops the
        // chain.
        handler.removeMessages(256);
        if (schedule) {
            handler.sendEmptyMessageDelayed(256, 1000L);
        }
    }

    private void share(VideoModel vm) {
        // Nothing happens without a non-empty key. A non-numeric likeCount would throw
        // NumberFormatException from parseInt.
        if (vm != null && !TextUtils.isEmpty(vm.getKey())) {
            ShareData data = new ShareData();
            data.videoId = vm.getKey();
            data.shareVideoId = vm.getKey();
            data.title = vm.getTitle();
            data.contentId = vm.getShareUrl();
            data.userId = vm.getUserId();
            data.userName = vm.getTitle();
            data.videoUrl = vm.getLocalPath();
            data.imageUrl = vm.getSourceUrl();
            data.description = TextUtils.isEmpty(vm.getPoster()) ? "" : vm.getPoster();
            data.source = vm.getProgress();
            data.shareType = 0;
            data.likeCount = TextUtils.isEmpty(vm.likeCount) ? 0 : Integer.parseInt(vm.likeCount);
            data.shareFrom = 3;
            data.videoType = vm.getVideoType();
            StatisticsManager.getInstance().reportShareClickShareBtn(data, vm.getTag());
            // When AppHelper intercepts the share, no dialog opens and playback is left as it is.
            if (!AppHelper.interceptShare(activity, data)) {
                ShareDialog shareDlg = new ShareDialog(activity, data);
                shareDlg.show();
                shareDlg.setDismissListener(new ShareDialog.DismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        // On dismiss, playback resumes only if it was paused for the share. If the
                        // host is paused at that moment, preparedWhilePaused defers the start to
                        // onHostResume.
                        if (playStatus.isPausedForShare()) {
                            playStatus.setPausedForShare(false);
                            if (playStatus.isHostPaused()) {
                                playStatus.setPreparedWhilePaused(true);
                            } else {
                                startPlayback();
                            }
                        }
                    }
                });
                // The player is paused only if it was playing, so dismissing the dialog never
                // starts a video the user had paused.
                if (isPlaying()) {
                    playStatus.setPausedForShare(true);
                    pausePlayback();
                }
            }
        }
    }

    protected boolean isPlaying() {
        // Returns false when no player is bound.
        return player != null ? player.isPlaying() : false;
    }

    protected PlayStyle getPlayStyle() {
        return playStyle;
    }

    protected void shareCurrent() {
        // Does nothing when play data is not available yet.
        PlayDataCenter data = getPlayData();
        if (data != null) {
            share(data.getCurrentVideo());
        }
    }

    protected PlayDataCenter getPlayData() {
        // Returns null until setDesignHub has run and the mediator provides data. The first
        // non-null result is cached for the rest of the object's life.
        if (playData == null) {
            playData = designHub == null ? null : (PlayDataCenter) designHub.queryProvider(ProviderType.play_PlayData);
        }
        return playData;
    }

    protected boolean canAutoPlayNext() {
        // The checks run in order. Friends never auto-plays. Float, landscape, or view status 1
        // while the player activity is inactive always allows it. Otherwise a pending flag or
        // hidden controls block it. Example: portrait Default with controls visible and no pending
        // flag returns true.
        boolean canAutoPlayNext = true;
        if (PlayStyle.Friends == playStyle) {
            canAutoPlayNext = false;
        } else if (PlayStyle.Float == playStyle) {
            canAutoPlayNext = true;
        } else if (ScreenUtils.isLandscape(activity)) {
            canAutoPlayNext = true;
        } else if (!PlayerActivityV2.playerActive && PlayStatusManager.getInstance().getViewStatus() == 1) {
            canAutoPlayNext = true;
        } else if (playStatus.isAutoPlayPending()) {
            canAutoPlayNext = false;
        } else if (uiCallback == null || !uiCallback.isControlVisible()) {
            canAutoPlayNext = false;
        }
        return canAutoPlayNext;
    }

    protected void removeAutoPlayMessage() {
        // Removes only the countdown, so the next-video binding stays on the view.
        handler.removeMessages(263);
    }

    protected void clearPlayData() {
        // Clears the shown flag, the countdown and the override, then binds the view again. The
        // play data has to exist because it is used without a null check.
        playStatus.setNextVideoShown(false);
        removeAutoPlayMessage();
        PlayDataCenter data = getPlayData();
        data.setOverrideVideo((VideoModel) null);
        uiView.bindVideo(getPlayData());
    }

    private boolean handleKeyBack() {
        // Handles the back key only for a local video with an id and no next video, while in
        // landscape. It then sends user_keyBack, and CompletionListener skips auto-play.
        boolean handled = false;
        PlayDataCenter playData = getPlayData();
        if (playData != null && playData.getCurrentVideo() != null) {
            if (playData.getCurrentVideo().getVideoType() == VideoType.LocalVideo
                    && !TextUtils.isEmpty(playData.getCurrentVideo().getVideoId()) && !playData.hasNextVideo()) {
                if (ScreenUtils.isLandscape(getActivity()) && designHub != null) {
                    designHub.sendEvent(EventMessageType.user_keyBack, null);
                    handled = true;
                }
            }
        }
        return handled;
    }

    protected void onAutoPlayNext() {
        // Runs from message 263. A current video with progress 12 sends auto_play_next with no
        // payload. Otherwise it sends the worker's parsed Moment and sets the global autoPlaying
        // flag.
        if (designHub != null) {
            PlayDataCenter playData = getPlayData();
            VideoModel video = playData == null ? null : playData.getCurrentVideo();
            if (video != null && video.getProgress() == 12) {
                designHub.sendEvent(EventMessageType.auto_play_next, null);
            } else {
                AutoPlayNextWorker.autoPlaying = true;
                Moment moment = nextVideoLogic.getParsedResult();

                EventMessage message = new EventMessage();
                message.setVideoData(moment);
                designHub.sendEvent(EventMessageType.auto_play_next, message);
            }
        }
    }

    /**
     * 播放下个视频
     */
    protected void playNextByUser() {
        // Sends a stop event with position 100 before choosing the next video, so the current one
        // is closed first. The next video comes from history first, then from the worker.
        if (designHub != null && nextVideoLogic != null && uiView != null) {
            PlayDataCenter playData = getPlayData();
            if (playData != null) {
                AutoPlayNextWorker.autoPlaying = true;
                EventMessage message = new EventMessage();
                message.setPosition(100);
                designHub.sendEvent(EventMessageType.user_click_stop_play, message);

                Moment moment = playData.getNextHistoryItem();
                if (moment == null) {
                    moment = nextVideoLogic.getParsedResult();
                }

                if (moment != null) {
                    message = new EventMessage();
                    message.setVideoData(moment);
                    designHub.sendEvent(EventMessageType.user_click_play_next, message);
                } else {
                    // 如果下个视频的信息为空，尝试获取下个视频的信息
                    showTipLayer(UiPlayerTipLayer.TipLayerType.Loading, null, true);
                    uiView.bindVideo((PlayDataCenter) null);
                    requestNextVideo();
                }
            }
        }
    }

    protected void requestNextVideo() {
        // The flag tells NextVideoCallback to act on the worker's result. Without it, results and
        // failures are ignored.
        playStatus.setRequestingNext(true);
        nextVideoLogic.onPlayEnded();
    }

    protected void playNextCard() {
        // Plays only a history item. When there is none, nothing is sent.
        PlayDataCenter playData = getPlayData();
        if (playData != null) {
            AutoPlayNextWorker.autoPlaying = true;
            Moment moment = playData.getNextHistoryItem();

            if (moment != null) {
                if (moment.getVideo() != null) {
                    // The video's position is set to 22 before the event is sent.
                    moment.getVideo().setPosition(22);
                }
                EventMessage message = new EventMessage();
                message.setVideoData(moment);
                designHub.sendEvent(EventMessageType.user_click_play_next, message);
            }

        }
    }

    public boolean tryResume() {
        boolean canResume = false;
        // The cellular permission is refreshed from the facade and the network block is cleared
        // before deciding.
        playStatus.setCellularAllowed(PlayerModuleFacade.cellularPlayAllowed);
        playStatus.setBlockedByNetwork(false);
        // Resumes when playback was paused for the network or the player reports a playback state,
        // and returns whether it resumed.
        if (playStatus.isPausedForNetwork() || (player != null && player.isPlaybackState())) {
            playStatus.setPausedForNetwork(false);
            startPlayback();
            canResume = true;
        }
        return canResume;
    }

    public void refreshPlayData() {
        // Binds the view again with the current play data, which may be null before the mediator
        // supplies it.
        uiView.bindVideo(getPlayData());
    }

    public boolean isRemotePlay() {
        // Always returns false.
        return false;
    }

    public void startPlayback() {
        // The player starts, the tick runs and the five-second re-show is queued only if the
        // player was not already playing. The view state and the keep-screen-on flag are applied
        // in every case.
        if (player != null && !player.isPlaying()) {
            player.start();
            scheduleProgress(true);
            handler.removeMessages(257);
            handler.sendEmptyMessageDelayed(257, 5000L);
            StatisticsManager.getInstance().onPlayResume();
            PushClient.shared().setPlayerPlaying(true);
        }
        uiView.setPlayingState(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void pausePlayback() {
        // An IllegalStateException from pause is swallowed, and the tick, controller and
        // statistics updates still run.
        if (player != null && player.isPlaying()) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                // ignore it
            }
            scheduleProgress(false);
            setControllerVisible(false, false);
            StatisticsManager.getInstance().onPlayPause();
            PushClient.shared().setPlayerPlaying(false);
        }
        // The view and window flag update even without a player, so the interface shows paused
        // after the player is gone.
        uiView.setPlayingState(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void togglePlay(boolean byUser) {
        // Pause clicks are reported with a scene id. Float gives 3, and Square in view status 1
        // keeps 1. Other styles give 4 in landscape and 2 in portrait.
        int playScene = 1;
        if (player != null) {
            if (player.isPlaying()) {
                pausePlayback();
                setControllerVisible(false, false);
                if (byUser) {
                    PlaybackStats.getInstance().incrementPauseTimes();
                    if (PlayStyle.Float == playStyle) {
                        playScene = 3;
                    } else if (PlayStyle.Square != playStyle || PlayStatusManager.getInstance().getViewStatus() != 1) {
                        playScene = ScreenUtils.isLandscape(activity) ? 4 : 2;
                    }
                    if (getPlayData() != null) {
                        VideoModel video = getPlayData().getCurrentVideo();
                        if (video != null) {
                            StatisticsManager.getInstance().reportPauseClick(video, playScene);
                        }
                    }
                }
            } else {
                // When the player is not playing, toggling starts it, and no statistics are
                // reported for a resume.
                startPlayback();
            }
        }
    }

    public void stopPlayback() {
        // Buffer time is read before statistics are paused and reset, so the download report gets
        // the value for this video.
        long bufTime = StatisticsManager.getInstance().getBufTime();
        // Float keeps the screen on, because it plays outside this activity's normal view.
        if (playStyle != PlayStyle.Float) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Timeout, loading tip and countdown are removed before teardown, so none can fire against
        // a released player.
        stopTimeoutTimer();
        removeAutoPlayMessage();

        if (uiView != null) {
            uiView.clearView();
        }
        if (adManager != null) {
            adManager.reset();
        }
        int decodeType = -1;
        if (player != null) {
            View playerView = player.getVideoView();
            // The video view leaves its container by having the parent remove all of its children.
            if (playerView != null && playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeAllViews();
            }
            // The decode type is read before release and stays -1 when no player was bound.
            decodeType = player.getDecodeType();
            player.releasePlayer(true);
            player = null;
        }
        int playScenseInt = 0;
        // The scene is computed only for a player that reached preparing or prepared. Otherwise 0
        // is reported.
        if (playStatus.isPrepared() || playStatus.isPreparing()) {
            playScenseInt = getPlaySceneInt();
        }
        int playDuration = 0;
        // Once the player has prepared, statistics come from progressLogic rather than the player,
        // which has already been released above.
        if (playStatus.isPrepared()) {
            StatisticsManager.getInstance().onPlayPause();
            PushClient.shared().setPlayerPlaying(false);
            PlayDataCenter playData = getPlayData();
            playDuration = (int) StatisticsManager.getInstance().getPlayDuration();
            VideoModel leavingVideo = pendingVideo != null ? pendingVideo : playData.getCurrentVideo();
            PlayerExtrasBusiness.reportWatchStatistics(
                    leavingVideo, progressLogic.getLastValue(),
                    progressLogic.getDuration(), (int) StatisticsManager.getInstance().getPlayDuration(),
                    PlaybackStats.getInstance().getSeekTimes(),
                    StatisticsManager.getInstance().getSource() == 0 ? leavingVideo
                            .getProgress() : StatisticsManager.getInstance().getSource(),
                    StatisticsManager.getInstance().getLastVideoId(), true,
                    playScenseInt);

            // The saved position is -1 within 5 s of the end. For example, duration 60000 and last
            // 56000 give a difference of 4000, so -1 is saved. The exact last value still goes to
            // setPositionFor.
            int position = progressLogic.getLastValue();
            if (progressLogic.getDuration() - progressLogic.getLastValue() < 5000) {
                position = -1;
            }
            AppHelper.savePlayPosition(leavingVideo.getVideoId(), position);
            PlayerExtrasBusiness.setPositionFor(leavingVideo.getVideoId(), progressLogic.getLastValue());
            StatisticsManager.getInstance().reportStatisticsPlay(leavingVideo);
            boolean useMediaUrl = uiCallback == null ? false : uiCallback.isUsingMediaUrl();
            String path;
            if (useMediaUrl) {
                path = playData.getPlayerInfo() != null ? playData.getPlayerInfo().getMediaUrl() : null;
            } else {
                path = playData.getPlayerInfo() != null ? playData.getPlayerInfo().getUri() : null;
            }
            StatisticsManager.getInstance().reportPlayStatistics(
                    leavingVideo,
                    progressLogic.getLastValue() / 1000, progressLogic.getDuration() / 1000,
                    playStatus.getErrorCode(), useMediaUrl ? 1 : 0, path, playScenseInt, decodeType);
            // Cellular confirmation lasts for one video and is cleared on every stop after
            // preparing.
            PlayerModuleFacade.cellularPlayConfirmed = false;
        } else if (playStatus.isPreparing()) {
            // If stopped while still preparing, the report carries zero progress and -456 when no
            // error code was recorded.
            PlayDataCenter playData = getPlayData();
            boolean useMediaUrl = uiCallback == null ? false : uiCallback.isUsingMediaUrl();
            String path;
            if (useMediaUrl) {
                path = playData.getPlayerInfo() != null ? playData.getPlayerInfo().getMediaUrl() : null;
            } else {
                path = playData.getPlayerInfo() != null ? playData.getPlayerInfo().getUri() : null;
            }
            StatisticsManager.getInstance().reportPlayStatistics(
                    pendingVideo != null ? pendingVideo : playData.getCurrentVideo(), 0, 0,
                    playStatus.getErrorCode() == 0 ? -456 : playStatus.getErrorCode(), useMediaUrl ? 1 : 0, path,
                    playScenseInt, decodeType);
            PlayerModuleFacade.cellularPlayConfirmed = false;
        }

        // Download statistics use "4" when an error code is set and "3" otherwise. playDuration
        // stays 0 when the video never prepared.
        if (playStatus.isPrepared() || playStatus.isPreparing()) {
            PlayDataCenter playData = getPlayData();
            if (AppHelper.isDownloadEnabled() && playData != null) {
                VideoModel video = pendingVideo != null ? pendingVideo : playData.getCurrentVideo();
                AppHelper.reportDownloadStat(video.getLocalPath(), video.getShareUrl(),
                        playStatus.getErrorCode() != 0 ? "4" : "3",
                        bufTime, playDuration,
                        progressLogic.getDuration(), "0", "mp4",
                        String.valueOf(playStatus.getErrorCode()));
            }
        }
        // The pending video and the per-video flags are cleared, and the tick is stopped, so the
        // next startPlayer begins clean.
        pendingVideo = null;
        playStatus.softReset();
        scheduleProgress(false);
    }

    public PlayerState getPlayStatus() {
        return playStatus;
    }

    public void onHostResume() {
        // The host-paused flag is cleared first, so a prepared callback arriving now starts
        // playback instead of deferring it.
        playStatus.setHostPaused(false);
        scheduleProgress(true);

        if (playStatus.isSystemViewPaused()) {
            showTipLayer(UiPlayerTipLayer.TipLayerType.Loading, null, false);
        }

        if (player != null) {
            player.onAttach();
        }

        // Playback restarts when it was playing at pause, prepared while paused, or interrupted.
        // All four flags are cleared afterwards whether or not a player exists.
        if ((playStatus.isPlayingOnPause() || playStatus.isPreparedWhilePaused() || playStatus.isInterrupted())
                && player != null) {
            startPlayback();
        }

        playStatus.setSystemViewPaused(false);
        playStatus.setPlayingOnPause(false);
        playStatus.setPreparedWhilePaused(false);
        playStatus.setInterrupted(false);
        if (uiView != null) {
            uiView.onPlayStateChange(4);
        }
    }

    protected void seekTo(int position) {
        // Does nothing without a player. IllegalStateException from seek is swallowed.
        if (player != null) {
            try {
                player.seekTo(position);
            } catch (IllegalStateException e) {
                // ignore it
            }
        }
    }

    public void onPrepared() {
        // The prepared listener runs on the handler's thread with a null MediaPlayer. The saved
        // position from PlayerExtrasBusiness is then skipped, and only the video's resume position
        // is used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preparedListener.onPrepared(null);
            }
        }, 0L);
    }

    public void onHostPause() {
        // Records playingOnPause only when the player is actually playing, so onHostResume
        // restarts only those videos.
        playStatus.setHostPaused(true);
        scheduleProgress(false);
        if (player != null) {
            if (player.isPlaying()) {
                playStatus.setPlayingOnPause(true);
                pausePlayback();
            }
            player.onDetach();
        }
        if (uiView != null) {
            uiView.onPlayStateChange(3);
        }
    }

    protected void onControllerTimeout(int timeout) {
        // Acts only when a re-show is queued. A timeout of 1 removes it, and any other value
        // restarts the five-second wait.
        if (handler.hasMessages(257)) {
            handler.removeMessages(257);
            if (timeout != 1) {
                handler.sendEmptyMessageDelayed(257, 5000L);
            }
        }
    }

    public void onPlayStateChanged(boolean interrupted) {
        // When interrupted while playing, playback pauses and is flagged. A later call with false
        // resumes it only if the flag is set. An interruption while not playing just updates the
        // view.
        if (interrupted && player != null && player.isPlaying()) {
            playStatus.setInterrupted(true);
            pausePlayback();
        } else {
            if (!interrupted && playStatus.isInterrupted()) {
                playStatus.setInterrupted(false);
                startPlayback();
            }
            if (uiView != null) {
                uiView.onPlayStateChange(2);
            }
        }
    }

    public void onStart() {
        // Registration happens in both onStart and onResume, and onPause and release undo it.
        if (shareLogic != null) {
            shareLogic.register();
        }
    }

    public void onResume() {
        if (shareLogic != null) {
            shareLogic.register();
        }
    }

    public void onStopPlay() {
        // Skips the stop while ignoreOperation is set, and only logs the skipped call.
        if (ignoreOperation) {
            // 远程点播模式下不处理
            Log.w("remotePlay", "ignore onStopPlay");
        } else {
            stopPlayback();
        }
    }

    private void updateVideoSize(boolean landscape) {
        // Full-screen styles use the screen sides. Landscape gives the max side by the min side.
        // Portrait gives min side wide and 9/16 of it high, for example 1080 by 607. Other styles
        // copy the parent container's current size.
        if (player != null) {
            if (PlayStyle.Float != playStyle && PlayStyle.Friends != playStyle && PlayStyle.View != playStyle) {
                if (landscape) {
                    player.setViewSize(ScreenSize.getMaxSide(), ScreenSize.getMinSide());
                } else {
                    player.setViewSize(ScreenSize.getMinSide(), (int) (ScreenSize.getMinSide() * 9.0f / 16.0f));
                }
            } else {
                ViewGroup parent = (ViewGroup) player.getVideoView().getParent();
                player.setViewSize(parent.getWidth(), parent.getHeight());
            }
        }
    }

    /**
     * 检查网络状态，是否继续播放
     */
    public boolean checkNetworkForPlay(boolean pausedByUser) {
        // Videos that the data center reports as playable, or no data center at all, skip the
        // network check and return true.
        PlayDataCenter dataCenter = getPlayData();
        if (dataCenter != null && !dataCenter.isPlayableVideo()) {
            NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(AppContext.getContext());
            // Offline always blocks with a tip. Wi-Fi always allows.
            if (networkStatus == NetWorkTypeUtils.NetworkStatus.OFF) {
                showTipLayer(UiPlayerTipLayer.TipLayerType.NetNone, AppContext.getContext().getString(R.string.net_tip_no_connect), pausedByUser);
                return false;
            } else if (networkStatus == NetWorkTypeUtils.NetworkStatus.WIFI) {

                return true;
            } else {
                // On cellular, Friends always plays. Other styles need the state's permission or
                // the autoPlayOnCellularNetwork setting, otherwise they show the stop tip and
                // return false.
                if (playStyle == PlayStyle.Friends) {
                    return true;
                } else {
                    if (playStatus.isCellularAllowed() || SettingsManager.getInstance().getBoolean(
                            "autoPlayOnCellularNetwork", false)) {
                        return true;
                    } else {
                        showTipLayer(UiPlayerTipLayer.TipLayerType.StopLoad4NetWork, null, pausedByUser);
                        return false;
                    }
                }
            }
        } else {
            return true;
        }
    }

    public void startPlayer(int playType) {
        // Float never touches the screen flag here or in stopPlayback.
        if (playStyle != PlayStyle.Float) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Every per-video helper is reset, and the timers and countdown are removed, before the
        // new video's player is bound.
        stopTimeoutTimer();
        removeAutoPlayMessage();
        playStatus.reset();
        progressLogic.reset();
        nextVideoLogic.reset();
        if (adManager != null) {
            adManager.reset();
        }
        PlayDataCenter dataCenter = getPlayData();
        // The worker learns the current video, or null, so it can look for what follows it.
        if (dataCenter != null && dataCenter.getCurrentVideo() != null) {
            nextVideoLogic.recordVideo(dataCenter.getCurrentVideo());
        } else {
            nextVideoLogic.recordVideo(null);
        }
        bufferLogic.resetIndex();
        scheduleProgress(false);
        // Only play type 0 marks the statistics start and sends download stage "1".
        switch (playType) {
            case 0: {
                StatisticsManager.getInstance().onPlayStart();
                if (AppHelper.isDownloadEnabled() && dataCenter != null && dataCenter.getCurrentVideo() != null) {
                    VideoModel video = dataCenter.getCurrentVideo();
                    AppHelper.reportDownloadStat(video.getLocalPath(), video.getShareUrl(), "1",
                            0L, 0L, 0L, "0", "mp4", "0");
                }
                break;
            }
            default:
                break;
        }
        uiView.reset();
    }

    public void attachTo(ViewGroup contain) {// 给播放器Ui设置容器view
        // Replaces whatever the container holds with the player view, filling it. designHub has to
        // be set already.
        contain.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contain.addView(uiView.getView(), lp);
        uiView.setMediator(designHub.getMediator());
    }

    public void setDesignHub(Mediator mediator) {
        // Each call builds a new colleague and replaces the old one.
        designHub = new DesignProvider(mediator);
    }

    public void setPlayerListener(PlaybackListener listener) {
        playerListener = listener;
    }

    public void setUiCallback(ControllerCallback callback) {
        uiCallback = callback;
    }

    public void showTip(final int index, final UiPlayerTipLayer.TipLayerType layerType,
                        final String msg, final int status, final boolean pauseByUser) {
        if (uiView != null) {
            uiView.showTip(index, layerType, msg, status, pauseByUser);
        }
    }

    protected void performAction(AppHelper.DoneCallback action, int index) {
        // Hands the current play data and the action to the download-aware playback helper.
        PlayerExtrasBusiness.startPlaybackWithDownloads(getActivity(), getPlayData(), action, index);
    }

    public void setIgnoreOperation(boolean remote) {
        // Logged so changes to the remote-play mode are visible.
        Log.w("remotePlay", "needIgnoreOperationForRemotePlay = " + remote);
        ignoreOperation = remote;
    }

    public void onDetachPlayer() {
        // Drops the reference only. A later stopPlayback finds no player to release or to read a
        // decode type from.
        player = null;
    }

    public void onConfigurationChanged() {
        // Resizes the video for the new orientation before the view adjusts itself.
        boolean isLand = ScreenUtils.isLandscape(getActivity());
        Logger2.debug("PlayerUiLogicManager", "onConfigurationChanged isLand = " + isLand);
        updateVideoSize(isLand);
        uiView.onConfigurationChanged();
    }

    public void onUiShown() {
        // Forwards to the view.
        uiView.onUiShown();
    }

    public boolean isControllerShowing() {
        // Forwards to the view.
        return uiView.isControllerShowing();
    }

    public boolean onNetworkChange() {
        // Returns true except in one case: Friends style, not yet prepared, network usable and the
        // player not in a playback state returns false.
        boolean status = false;
        // Before preparing, outside Friends, the network tip is only refreshed when one is already
        // on screen.
        if (!playStatus.isPrepared() && playStyle != PlayStyle.Friends) {
            Logger2.warn("PlayerUiLogicManager", "ignore network change, because not play");
            if (uiView != null && uiView.isNetShowing()) {
                showNetworkState(false);
            }
            status = true;
        } else {
            if (checkNetworkForPlay(false)) {
                // The network allows play and the player is in a playback state, so tip 3 is shown
                // and a network pause is resumed.
                if (player != null && player.isPlaybackState()) {
                    uiView.showTip(3, null, null, 0, false);
                    if (playStatus.isPausedForNetwork()) {
                        playStatus.setPausedForNetwork(false);
                        startPlayback();
                    }
                } else {
                    if (playStatus.isBlockedByNetwork()) {
                        playStatus.setBlockedByNetwork(false);
                    }
                    if (!playStatus.isPrepared() && playStyle == PlayStyle.Friends) {
                        return status;
                    }
                    // A prepared video with cellular permission is left alone. Otherwise the
                    // current network tip is shown.
                    if (playStatus.isPrepared() && playStatus.isCellularAllowed()) {
                        Logger2.warn("PlayerUiLogicManager", "ignore network change, this maybe is system video view " +
                                "wait for resume");
                    } else {
                        showNetworkState(false);
                    }
                }
            } else if (playStatus.isPrepared()) {
                if (player != null && player.isPlaying()) {
                    playStatus.setPausedForNetwork(true);
                    pausePlayback();
                }
            } else if (playStatus.isPreparing()) {
                // While preparing, the state is marked blocked and the host is told, rather than
                // pausing a player that has not started.
                playStatus.setBlockedByNetwork(true);
                if (uiCallback != null) {
                    uiCallback.onNetworkBlocked();
                }
            } else {
                // Before any preparing, a network tip appears only when there is a current video
                // to play.
                PlayDataCenter data = getPlayData();
                if (data != null && data.getCurrentVideo() != null) {
                    showNetworkState(false);
                } else {
                    Logger2.warn("PlayerUiLogicManager", "ignore network change");
                }
            }
            status = true;
        }
        return status;
    }

    public VideoPlayerControl getPlayer() {
        // Returns null between videos and after release.
        return player;
    }

    public void bindPlayer(VideoPlayerControl player, int decodeType) {
        // The player must not be null, and initListeners must already have created the listeners.
        // The constructor guarantees the second condition.
        this.player = player;
        this.player.setOnCompletionListener(completionListener);
        this.player.setOnPreparedListener(preparedListener);
        this.player.setOnErrorListener(errorListener);
        this.player.setOnVideoSizeChangedListener(videoSizeListener);
        this.player.setOnBufferingUpdateListener(bufferingListener);
        this.player.setExtraCallback(extraCallback);
        this.player.setOnInfoListener(infoListener);
        // A decode type of -1 binds the player without arming the play timeout.
        if (-1 != decodeType) {
            startTimeoutTimer();
        }
    }

    /**
     * Links this manager to the mediator. It answers play_videoView queries with the current
     * player and handles three event types.
     */
    private class DesignProvider extends MediatorColleague {

        public DesignProvider(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected Object provide(ProviderType type) {
            // Every other provider type gets null.
            if (ProviderType.play_videoView == type) {
                return getPlayer();
            }
            return null;
        }

        @Override
        protected void onEvent(EventMessageType eventType, EventMessage data) {
            if (eventType == EventMessageType.user_playNewVideoFromOnNewIntent) {
                PlayDataCenter playData = getPlayData();
                if (playData != null) {
                    // The current video is kept as pendingVideo before the data resets, so stop
                    // and error statistics still go to the video being left.
                    pendingVideo = playData.getCurrentVideo();
                    playData.resetForNewIntent();
                }
            } else if (eventType == EventMessageType.user_changePlayerViewStatus) {
                // In portrait with view status 2 the controller shows. Otherwise it hides and the
                // five-second re-show is queued.
                if (!ScreenUtils.isLandscape(getActivity()) && PlayStatusManager.getInstance().getViewStatus() == 2) {
                    setControllerVisible(true, true);
                } else {
                    setControllerVisible(false, true);
                }
            } else if (EventMessageType.auto_play_next_condition_change == eventType) {
                // Acts once per shown next video, guarded by the pending flag. A cancelled message
                // starts the countdown, and any other message removes it. data must not be null.
                if (playStatus.isNextVideoShown() && !playStatus.isAutoPlayPending()) {
                    playStatus.setAutoPlayPending(true);
                    if (data.isCancelled()) {
                        handler.sendEmptyMessageDelayed(263, 10000L);
                    } else {
                        removeAutoPlayMessage();
                    }
                }
            }
        }
    }

    private class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Ignores the reported width and height, and sizes the view from the current
            // orientation.
            updateVideoSize(ScreenUtils.isLandscape(getActivity()));
        }
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops first so statistics are reported, then notifies the host, then auto-plays
            // unless the back-key path handled the end.
            stopPlayback();
            if (uiCallback != null) {
                uiCallback.onPlayComplete();
            }
            if (!handleKeyBack()) {
                autoPlayNext(true);
            }
        }
    }

    private class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The buffer percentage goes straight to the view.
            if (uiView != null) {
                uiView.updateBufferProgress(percent);
            }
        }
    }

    private class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (Logger2.isEnabled()) {
                Logger2.warn("PlayerUiLogicManager", "error what = " + what + "; extra =" + extra);
            }

            // Errors after release are only logged.
            if (uiView == null) {
                Logger2.warn("PlayerUiLogicManager", "should ignore error msg");
            } else {
                // A what of 0 is stored as -459 so a real error code is never 0. The tip is then
                // shown after 100 ms through message 258.
                playStatus.setErrorCode(what == 0 ? -459 : what);
                reportPlayError();
                handler.removeMessages(258);
                handler.sendEmptyMessageDelayed(258, 100L);
            }
            // Returns true on every path.
            return true;
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            PlayDataCenter playData = getPlayData();
            // Ignored unless a player, tracker, view and current video all exist, which filters
            // out callbacks that arrive after stop or release.
            if (player != null && progressLogic != null && uiView != null && playData != null
                    && playData.getCurrentVideo() != null) {
                stopTimeoutTimer();
                StatisticsManager.getInstance().onPlayPrepare();
                // A prepared flag that is already set means a repeat prepare. In that case the
                // network is checked again before starting, and no seek, ad binding or download
                // stage is applied.
                boolean isPreLoad = playStatus.isPrepared();
                playStatus.setPrepared(true);
                playStatus.setPreparing(false);
                updateVideoSize(ScreenUtils.isLandscape(getActivity()));
                int duration = player.getDuration();
                progressLogic.setDuration(duration);
                nextVideoLogic.setLastPlayTime(duration);
                // If the host is paused, the video stays paused and the start is deferred to
                // onHostResume through preparedWhilePaused.
                if (playStatus.isHostPaused()) {
                    playStatus.setPreparedWhilePaused(true);
                    pausePlayback();
                } else {
                    // A repeat prepare on a network that disallows play sets the facade's
                    // waitingForNetwork flag instead of starting.
                    if (isPreLoad && !checkNetworkForPlay(false)) {
                        PlayerModuleFacade.waitingForNetwork = true;
                    } else {
                        startPlayback();
                    }
                    scheduleProgress(true);
                    showController(true);
                }
                if (!isPreLoad) {
                    String videoId = playData.getCurrentVideo().getVideoId();
                    // The resume point is the larger of the saved position and the video's own
                    // resume position. It is used only if it is above 0 and more than 5 s before
                    // the end. For example, duration 60000 and saved 57000 give no seek.
                    int currentPosition = Math.max(mp != null ? PlayerExtrasBusiness.getPositionFor
                            (videoId) : 0, playData.getCurrentVideo().getResumePosition());
                    if (currentPosition > 0 && currentPosition < (player.getDuration() - 5000)) {
                        seekTo(currentPosition);
                    }
                }
                // An empty play URL is filled with the formatted duration text.
                if (TextUtils.isEmpty(playData.getCurrentVideo().getPlayUrl())) {
                    playData.getCurrentVideo().setPlayUrl(TimeUtils.formatDuration(player.getDuration()));
                }
                if (uiCallback != null) {
                    uiCallback.onPrepared();
                }
                uiView.onPrepared();
                if (!isPreLoad && adManager != null) {
                    adManager.setVideoModel(playData.getCurrentVideo());
                }
                if (!isPreLoad && AppHelper.isDownloadEnabled() && playData != null
                        && playData.getCurrentVideo() != null) {
                    VideoModel video = playData.getCurrentVideo();
                    AppHelper.reportDownloadStat(video.getLocalPath(), video.getShareUrl(), "2",
                            StatisticsManager.getInstance().getBufTime(),
                            0L, duration, "0", "mp4",
                            "0");
                }
            } else {
                Logger2.warn("PlayerUiLogicManager", "ignore on prepared message");
            }
        }
    }

    private class InfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // 22201 closes a statistics record using the duration, in seconds, as both position
            // and length, with scene 5. It then hard-resets the state and restarts statistics as a
            // fresh play with 10 s reports.
            if (what == 22201) {
                // An extra of 0 also queues the loading tip one second later.
                if (extra == 0) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(266, 1000L);
                    }
                }
                PlayDataCenter playData = getPlayData();
                if (playData != null) {
                    int decodeType = -1;
                    int duration = -1;
                    if (player != null) {
                        decodeType = player.getDecodeType();
                        duration = player.getDuration();
                    }
                    // Without a player, the duration falls back to the tracker's last duration.
                    // Both paths divide by 1000.
                    if (-1 == duration) {
                        duration = progressLogic.getDuration() / 1000;
                    } else {
                        duration = duration / 1000;
                    }

                    StatisticsManager.getInstance().onPlayPause();

                    String path = playData.getPlayerInfo() != null ? playData.getPlayerInfo().getUri() : null;

                    StatisticsManager.getInstance().reportPlayStatistics(playData.getCurrentVideo(), duration,
                            duration, playStatus.getErrorCode(), 0, path, 5, decodeType);

                    playStatus.softReset();
                    playStatus.reset();
                    StatisticsManager.getInstance().onPlayResume();
                    StatisticsManager.getInstance().reportPlay10s(playData.getCurrentVideo().getVideoId(),
                            playData.getCurrentVideo().getProgress());
                    StatisticsManager.getInstance().reportRepeatPlay10s(playData.getCurrentVideo().getVideoId(),
                            playData.getCurrentVideo().getProgress());
                }
            } else if (what == 22202) {
                // 22202 only records the error code, mapping 0 to -459.
                playStatus.setErrorCode(extra == 0 ? -459 : extra);
            }
            return true;
        }
    }

    /**
     * Forwards the time-tick monitor's ticks and battery intents to the view while it exists.
     */
    private class ShareCallback implements TimeTickMonitor.TimeTickListener {
        @Override
        public void onTimeTick() {
            if (uiView != null) {
                uiView.onTimeTick();
            }
        }

        @Override
        public void onBatteryChanged(Intent intent) {
            if (uiView != null) {
                uiView.onBatteryChanged(intent);
            }
        }
    }

    /**
     * Reports interim watch statistics, with the final flag false, whenever the tracker reaches a
     * reporting position.
     */
    private class ProgressCallback implements DeliverPositionTracker.DeliverPositionCallback {
        @Override
        public void onPositionReached() {
            PlayDataCenter playData = getPlayData();
            VideoModel video = playData != null ? playData.getCurrentVideo() : null;
            if (video != null) {
                int source = StatisticsManager.getInstance().getSource();
                // A statistics source of 0 falls back to the video's progress value.
                int realSource = (source == 0) ? video.getProgress() : source;
                int sceneInt = getPlaySceneInt();
                PlayerExtrasBusiness.reportWatchStatistics(pendingVideo != null ? pendingVideo : playData
                                .getCurrentVideo(), progressLogic.getLastValue(),
                        progressLogic.getDuration(), (int) StatisticsManager
                                .getInstance().getPlayDurationNow(), PlaybackStats.getInstance().getSeekTimes(),
                        realSource, StatisticsManager
                                .getInstance().getLastVideoId(), false, sceneInt);
            }
        }

        @Override
        public void onWindowChanged(boolean shown) {
            // Visibility changes go through messages 260 and 261 after 100 ms instead of touching
            // the view directly.
            handler.sendEmptyMessageDelayed(shown ? 260 : 261, 100L);
        }
    }

    /**
     * Receives the worker's outcome. Results and failures act only after requestNextVideo has set
     * requestingNext.
     */
    private class NextVideoCallback implements AutoPlayNextWorker.AutoPlayCallback {
        @Override
        public void onResultReady() {
            if (playStatus != null && playStatus.isRequestingNext() && designHub != null && nextVideoLogic != null) {
                Moment moment = nextVideoLogic.getParsedResult();
                EventMessage message = new EventMessage();
                message.setVideoData(moment);
                designHub.sendEvent(EventMessageType.user_click_play_next, message);
            }
        }

        @Override
        public void onResultFailed() {
            if (playStatus != null && playStatus.isRequestingNext()) {
                showTipLayer(UiPlayerTipLayer.TipLayerType.ErrorForRequestNextVideoFail, getActivity().getString(R
                        .string.play_next_get_data_fail), false);
            }
        }

        @Override
        public boolean canAutoPlay() {
            PlayDataCenter playData = getPlayData();
            // Auto-fetching is allowed when there is no next history item, or no play data at all.
            boolean auto = playData == null ? true : playData.getNextHistoryItem() == null;
            return auto;
        }

        @Override
        public int getSource() {
            // Uses the next-scene mapping, not the play-scene one.
            return getNextSceneInt();
        }
    }

    /**
     * Passes buffering state changes from the progress tracker to the view and to statistics.
     */
    private class ProgressListener implements StableValueTracker.StableValueListener {
        @Override
        public void onStableChanged(boolean newState) {
            uiView.onBufferingChanged(newState);
            StatisticsManager.getInstance().onBufferingChanged(newState);
        }
    }

    private class ExtraCallback implements PlayerExtraCallback {
        @Override
        public void onExtraEvent(int what, int arg1, int arg2, Object obj) {
            if (Logger2.isEnabled()) {
                Logger2.debug("PlayerUiLogicManager", "what = " + what + "; arg1 = " + arg1 + "; arg2 = " +
                        arg2 + "; obj = " + obj);
            }
            // 1022 stores the server IP used by reportPlayError. 1023 to 1025 store a statistics
            // error code that overrides the state's code there. 1027 and 1028 are forwarded to the
            // host, with a toast only when logging is enabled.
            switch (what) {
                case 1022:
                    StatisticsManager.getInstance().setServerIp(String.valueOf(obj));
                    break;
                case 1023:
                case 1024:
                case 1025:
                    StatisticsManager.getInstance().setErrorCode(what);
                    break;
                case 1027:
                    if (Logger2.isEnabled()) {
                        ToastUtil.showToast("ts error code = " + arg1 + " ,obj = " + obj);
                    }
                    if (uiCallback != null) {
                        uiCallback.handleCommand(1027, null);
                    }
                    break;
                case 1028:
                    if (Logger2.isEnabled()) {
                        ToastUtil.showToast("ts error change map4 uri = " + obj);
                    }
                    if (uiCallback != null && obj != null && obj instanceof String) {
                        uiCallback.handleCommand(1028, (String) obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes each loaded ad to the mediator as ad_showPlayAd, but only while a colleague is set.
     */
    private class AdListener implements AdCallback {

        @Override
        public void onAdLoaded(AdInfo adInfo) {
            if (designHub != null) {
                EventMessage message = new EventMessage();
                message.setPlayInfo(adInfo);
                designHub.sendEvent(EventMessageType.ad_showPlayAd, message);
            }
        }
    }

}

/*
 * Coordinates one playback screen around a mediator that links three things: a data center holding
 * the playing video, history and list; a swappable player implementation; and an inner bridge that
 * routes mediator events into one dispatcher method. Owners drive it through the PlayerModule
 * calls: bind views, set a list, play, lifecycle hooks and back press. They hear back through
 * PlayerEventListener and the ad listener. The implementation calls in through an inner adapter
 * using numeric request and status codes. Much behaviour branches on the PlayStyle fixed at
 * construction. Views must be bound before the first play, and release nulls the mediator and data
 * center, so an instance cannot be used after it.
 */
package com.daldevik.module.primaryplayer;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanveto.push.PushClient;
import com.mirovex.v1.model.Moment;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.index.base.PlayStatusManager;
import com.kg.v1.logic.NetworkMonitor;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.MediatorImpl;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ActivityStateUtil;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.ScreenUtils;

import java.util.List;

public class PlayerModuleFacade implements PlayerModule {

    /**
     * The user allowed playing over the cellular network.
     */
    public static boolean cellularPlayAllowed = false;

    /**
     * Static like the flags around it, so a single value is shared by every facade instance in the
     * process.
     */
    public static boolean sNetworkPlayFlag = false;

    /**
     * The user confirmed the cellular prompt for the current video.
     */
    public static boolean cellularPlayConfirmed = false;

    public static boolean waitingForNetwork = false;

    public static boolean sLaunchFlag = true;

    public static boolean sGlobalMuted = false;

    /**
     * Shared by the bridge, the data center and each player implementation (via setMediator);
     * release clears it and then drops it.
     */
    private Mediator eventDispatcher;

    /**
     * Works both ways: it sends events into the mediator for handleCommand,
     * setAutoPlayNextCondition and onNewIntent, and receives mediator events into onPlayerEvent.
     */
    private MediatorColleague designBridge;

    //  播放数据中心
    private PlayDataCenter videoController;

    private Activity activity;

    /**
     * 0 until createPlayerImpl sets it to 1, and back to 0 on release; prepareFloat only transfers
     * playback while it is 1.
     */
    private int viewMode = 0;

    private PolyView playView;

    private PolyOuterWebPlayView webPlayView;

    /**
     * Non-null only while the Square-style play view sits inside webPlayView in fullscreen; it
     * holds the view's original parent so the view can be put back, and handleBackPress reads
     * non-null as "in fullscreen".
     */
    private ViewGroup playParent;

    /**
     * Created lazily by the first playVideo, so it is null until then and every other use checks
     * it.
     */
    private PlayerImpl playerImpl;

    private NetworkMonitor networkMonitor;

    private PlayerDetails playAdListener;

    private PlayerEventListener eventListener;

    /**
     * Only exists for PlayStyle.Default; all other styles leave it null, so orientation enabling
     * and disabling does nothing for them.
     */
    private com.daldevik.fragment.OrientationHelper fragmentController;

    /**
     * Handed to NativePlayerModule so the implementation can ask the facade for next or previous
     * videos and report status changes.
     */
    private PlayerCallbackAdapter callbackAdapter;

    private PlayStyle playStyle;

    public PlayerModuleFacade(Activity activity) {
        this(activity, PlayStyle.Default);
    }

    /**
     * The mediator is created first because the bridge and the data center both attach to it in
     * their constructors.
     */
    public PlayerModuleFacade(Activity activity, PlayStyle playStyle) {
        this.activity = activity;
        this.playStyle = playStyle;
        this.eventDispatcher = new MediatorImpl();
        this.designBridge = new DesignEventBridge(eventDispatcher);
        this.videoController = new PlayDataCenter(eventDispatcher);
        if (PlayStyle.Default == this.playStyle) {
            this.fragmentController = new com.daldevik.fragment.OrientationHelper(activity);
        }
        this.callbackAdapter = new PlayerCallbackAdapter();
    }

    /**
     * Answers every provider query arriving through DesignEventBridge with null.
     */
    private Object getProvider(ProviderType providerType) {
        return null;
    }


    /**
     * Central handler for mediator events, reached through DesignEventBridge.onEvent and also
     * called directly by handleCommand code 4; each branch covers one EventMessageType, and types
     * not listed are ignored.
     */
    private void onPlayerEvent(EventMessageType eventType, EventMessage message) {
        if (eventType == EventMessageType.user_keyBack) {
            // Only when neither the implementation nor the fullscreen logic consumed the back
            // press: Square style with caching disabled hands code 100 to the listener instead of
            // closing the activity.
            if (!handleBackPress()) {
                if (PlayerExtrasBusiness.isCacheDisabled() && eventListener != null && playStyle == PlayStyle.Square) {
                    eventListener.simpleEvent(100);
                } else {
                    PlayerExtrasBusiness.closeActivityAndReturn(activity);
                }
            }
        } else if (eventType == EventMessageType.user_toggleScreenLock) {
            // A missing message counts as not cancelled, so orientation handling is re-enabled
            // when canShowPlayAd also allows it.
            boolean canPlayNext = message == null || !message.isCancelled();
            updateFragmentState(canPlayNext);
        } else if (eventType == EventMessageType.user_toggleScreen) {
            // Read before the orientation is switched, so it describes the old state; the reports
            // below fire only when going from portrait into fullscreen.
            boolean isFullscreen = ScreenUtils.isLandscape(activity);
            // Square style either delegates with code 101 (caching disabled) or moves the view
            // into the web view; every other style just flips the activity orientation.
            if (playStyle == PlayStyle.Square) {
                if (PlayerExtrasBusiness.isCacheDisabled()) {
                    if (eventListener != null) {
                        eventListener.simpleEvent(101);
                    }
                } else {
                    toggleFullscreen();
                }
            } else {
                if (isFullscreen) {
                    ScreenUtils.setLandscape(activity, false);
                } else {
                    ScreenUtils.setLandscape(activity, true);
                }
            }

            // Fullscreen clicks are reported with source 1 for Square style while the view status
            // is 1, and with source 2 in every other case.
            if (playStyle == PlayStyle.Square
                    && PlayStatusManager.getInstance().getViewStatus() == 1) {
                if (!isFullscreen && getVideoController() != null) {
                    VideoModel videoModel = getVideoController().getPlayingVideo();
                    if (videoModel != null) {
                        StatisticsManager.getInstance().reportFullscreenClick(videoModel, 1);
                    }
                }
            } else {
                if (!isFullscreen && getVideoController() != null) {
                    VideoModel videoModel = getVideoController().getPlayingVideo();
                    if (videoModel != null) {
                        StatisticsManager.getInstance().reportFullscreenClick(videoModel, 2);
                    }
                }
            }

        } else if (eventType == EventMessageType.user_click_reload_play) {
            reloadVideo();

        } else if (eventType == EventMessageType.user_click_retry_play) {
            // Both replays pass null, so the data center's current video is played again; a
            // cancelled message selects play type 0, any other message or none selects type 2.
            if (eventListener != null) {
                eventListener.onRePlay();
            }
            if (message != null && message.isCancelled()) {
                playVideo(null, 0);
            } else {
                playVideo(null, 2);
            }
        } else if (eventType == EventMessageType.user_click_stop_play) {
            // Square style only calls onVisibilityChanged(true) in view status 2 or when the
            // message position is 100; otherwise it asks the listener with code 102. Other styles
            // always call it.
            if (playStyle == PlayStyle.Square) {
                if (PlayStatusManager.getInstance().getViewStatus() == 2
                        || (message != null && message.getPosition() == 100)) {
                    if (playerImpl != null) {
                        playerImpl.onVisibilityChanged(true);
                    }
                } else {
                    if (eventListener != null) {
                        eventListener.simpleEvent(102);
                    }
                }
            } else {
                if (playerImpl != null) {
                    playerImpl.onVisibilityChanged(true);
                }
            }
        } else if (eventType == EventMessageType.ui_onTipLayerShow) {

            if (eventListener != null) {
                eventListener.simpleEvent(103);
            }

        } else if (eventType == EventMessageType.auto_play_next) {

            // 收到自动播放的事件,将播放下一条
            Moment moment = message != null ? message.getVideoData() : null;
            // The moment may be null here when no message was sent.
            playOtherVideo(moment);

        } else if (eventType == EventMessageType.play_special_video) {

            Moment moment = message != null ? message.getVideoData() : null;
            playCardVideo(moment);

        } else if (eventType == EventMessageType.user_click_play_next) {

            // Unlike the neighbouring branches, this one reads message without a null check, so
            // senders of this event must attach one.
            Moment moment = message.getVideoData();
            playNextCardVideo(moment);

        } else if (eventType == EventMessageType.user_changeToFloatPlay) {
            // Order matters: playback is first handed to the remote player, then the mini player
            // is attached and started with the current video, history and list, and only then is
            // the activity closed or moved back.
            prepareFloat();
            com.daldevik.miniplayer.MiniPlayerManager.getInstance().attach(activity);
            com.daldevik.miniplayer.MiniPlayerManager.getInstance().startPlay(videoController.getPlayingVideo(),
                    videoController.getHistory(), videoController.getVideoList());

            if (eventListener != null) {
                eventListener.simpleEvent(102);
            }

            if (playStyle == PlayStyle.Default) {
                PlayerExtrasBusiness.closeActivityAndReturn(activity);

            } else {
                // Reached with a cancelled message through handleCommand code 4; in that case the
                // task goes to the background and PushClient is told the app is not visible.
                if (message != null && message.isCancelled()) {
                    if (Logger2.isDebug()) {
                        Logger2.info("PlayerModuleFacade", "pretend exit app !!!");
                    }
                    activity.moveTaskToBack(true);
                    PushClient.shared().setVisible(false);
                }
            }

        } else if (eventType == EventMessageType.ad_showPlayAd) {
            // The message must be non-null; the same play info goes to both the event listener and
            // the ad listener.
            if (eventListener != null) {
                eventListener.requestShowPlayAd(message.getPlayInfo());
            }
            if (playAdListener != null) {
                playAdListener.showPlayAd(message.getPlayInfo());
            }
        }
    }

    /**
     * Acts only while a video is loaded. If the implementation refuses the new network, Friends
     * style replays the current video with type 0, and every other style just logs.
     */
    private void onNetworkChange(NetWorkTypeUtils.NetworkStatus status) {
        Logger2.debug("PlayerModuleFacade", "onNetworkChange:" + status);
        if (playerImpl != null && videoController != null && videoController.getPlayingVideo() != null) {
            if (!playerImpl.canPlayOnNetwork(status)) {
                Logger2.info("PlayerModuleFacade", "should handle onNetworkChange:" + status);
                if (playStyle == PlayStyle.Friends) {
                    playVideo(null, 0);
                }
            }
        } else {
            Logger2.debug("PlayerModuleFacade", "onNetworkChange: should ignore,because not play");
        }
    }

    /**
     * Status codes sent from this class: 0 after a cached list switch, 2 and 3 relayed from
     * notifyEvent, and 4 after switching to another video.
     */
    private void notifyStatusChange(int status) {
        if (playAdListener != null) {
            playAdListener.onPlayerStatusChange(status);
        }
    }

    /**
     * Plays whatever the data center reports as playing after the history update, instead of
     * building a model from the moment as the card variants do.
     */
    private void playOtherVideo(Moment moment) {
        videoController.addToHistory(moment, false);
        VideoModel videoModel = videoController.getPlayingVideo();
        videoController.setOverrideVideo(null);
        playVideo(videoModel, 0);
        if (eventListener != null) {
            eventListener.onPlayOtherVideo(moment);
        }
        notifyStatusChange(4);
    }


    /**
     * Records the moment in history with flag true and keeps the current video's tag on the newly
     * built model.
     */
    private void playCardVideo(Moment moment) {
        videoController.addToHistory(moment, true);
        videoController.setOverrideVideo(null);
        VideoModel videoModel = CardEventHandler.createVideoModel(activity, false, moment);
        VideoModel currentModel = videoController.getPlayingVideo();
        if (currentModel != null) {
            videoModel.setTag(currentModel.getTag());
        }
        playVideo(videoModel, 0);
        if (eventListener != null) {
            eventListener.onPlayOtherVideo(moment);
        }

        notifyStatusChange(4);
    }


    /**
     * Same as playCardVideo but with history flag false and without copying the current tag.
     */
    private void playNextCardVideo(Moment moment) {
        videoController.addToHistory(moment, false);
        videoController.setOverrideVideo(null);
        VideoModel videoModel = CardEventHandler.createVideoModel(activity, false, moment);
        playVideo(videoModel, 0);
        if (eventListener != null) {
            eventListener.onPlayOtherVideo(moment);
        }

        notifyStatusChange(4);
    }

    /**
     * Orientation following is enabled only when the caller allows it and canShowPlayAd holds; for
     * example, a Default-style facade with no ad listener is always disabled.
     */
    private void updateFragmentState(boolean canPlayNext) {
        boolean show = canPlayNext && canShowPlayAd();
        if (fragmentController != null) {
            if (show) {
                fragmentController.enable();
            } else {
                fragmentController.disable();
            }
        }
    }

    /**
     * Maps the play context to the statistics player type. The first match wins, so a
     * Friends-style player in landscape reports 5, not 4. Float gives 2 in the foreground and 3 in
     * the background; Square in view status 1 gives 0; any other landscape gives 4; everything
     * else gives 1.
     */
    private int getPlayerType() {
        int type = 1;
        if (playStyle == PlayStyle.Float) {
            boolean isOnForeground = ActivityStateUtil.isAppOnForeground(activity);
            if (isOnForeground) {
                type = 2;
            } else {
                type = 3;
            }
        } else if (playStyle == PlayStyle.Friends) {
            type = 5;
        } else if (playStyle == PlayStyle.Square
                && PlayStatusManager.getInstance().getViewStatus() == 1) {
            type = 0;
        } else if (ScreenUtils.isLandscape(activity)) {
            type = 4;
        }
        return type;
    }

    private boolean canShowPlayAd() {
        return playAdListener != null && playStyle == PlayStyle.Default;
    }

    /**
     * viewMode is forced to 1, so only the native case runs. An existing NativePlayerModule is
     * kept untouched; otherwise any old implementation is released first, and the new one gets the
     * mediator, its views and onAttach in that order. playView must already be bound, because
     * setViewMode is called on it.
     */
    private void createPlayerImpl() {
        viewMode = 1;
        PlayerImpl impl = null;
        Logger2.debug("PlayerModuleFacade", "request use " + viewMode + " view play");
        switch (viewMode) {
            case 1:
                if (playerImpl instanceof NativePlayerModule) {
                    Logger2.debug("PlayerModuleFacade", "continue use native view play");
                } else {
                    impl = new NativePlayerModule(activity, playStyle, callbackAdapter);
                }
                break;
            case 2:
                break;
            case 3:
                break;
        }
        if (impl != null) {
            if (playerImpl != null) {
                Logger2.debug("PlayerModuleFacade", "create a new player impl");
                playerImpl.release();
                playerImpl = null;
            }
            playView.setViewMode(viewMode);
            playerImpl = impl;
            playerImpl.setMediator(eventDispatcher);
            playerImpl.initView(playView, webPlayView);
            playerImpl.onAttach();
        }
    }

    /**
     * 切换到下一个视频.
     */
    private int playCachedCurrent() {
        // Plays the data center's next video. Returns 1 when one was started, and 0 for Square
        // style or when there is no next video; the value goes back to the implementation through
        // request code 134.
        int result = 0;
        if (playStyle != PlayStyle.Square) {
            VideoModel trackVideo = videoController.getNextVideo();
            if (trackVideo != null) {
                playVideo(trackVideo, 0);
                notifyStatusChange(0);
                result = 1;
            }
        }
        return result;
    }

    /**
     * 切换到上一个视频.
     */
    private int playCachedNext() {
        // Plays the data center's previous video, with the same 0/1 result as playCachedCurrent;
        // reached through request code 135.
        int result = 0;
        if (playStyle != PlayStyle.Square) {
            VideoModel trackVideo = videoController.getPreviousVideo();
            if (trackVideo != null) {
                playVideo(trackVideo, 0);
                notifyStatusChange(0);
                result = 1;
            }
        }
        return result;
    }

    private void reloadVideo() {
        // While the controller is showing, the reload counts as already handled and Square style
        // only gets onPrepare; otherwise the current video is replayed with type -1.
        if (playerImpl != null && playerImpl.isControllerShowing()) {
            Logger2.info("PlayerModuleFacade", "inner have consume onUserClickReLoadVideo event");
            if (playStyle == PlayStyle.Square) {
                if (eventListener != null) {
                    eventListener.onPrepare();

                }
            }
        } else {
            playVideo(null, -1);
        }
    }

    /**
     * Does nothing without a web play view. The original parent is captured before the view is
     * removed so the view can be restored later. View status 2 means the view is inside the web
     * view, and 1 means it is back inline.
     */
    private void toggleFullscreen() {
        if (webPlayView != null) {
            if (playerImpl != null) {
                playerImpl.notifyPlayerPause();
            }
            //  变换窗口模式
            if (playParent == null) {
                webPlayView.enterFullscreen();
                playParent = (ViewGroup) playView.getParent();
                playParent.removeView(playView);
                webPlayView.addPlayView(playView);
                PlayStatusManager.getInstance().setViewStatus(2);
                ScreenUtils.setLandscape(activity, true);
            } else {
                webPlayView.removePlayView(playView);
                playParent.addView(playView);
                playParent = null;
                webPlayView.exitFullscreen();

                PlayStatusManager.getInstance().setViewStatus(1);
                ScreenUtils.setLandscape(activity, false);
            }
        }
    }

    /**
     * Codes 1 to 3 become mediator events, and 4 simulates a cancelled switch to float play. Codes
     * 5 and 6 are forwarded as 263 and 264, and only they can return 1, when the implementation
     * accepts. Every other code returns 0.
     */
    @Override
    public int handleCommand(int commandCode) {
        int handled = 0;
        switch (commandCode) {
            case 1:
                if (designBridge != null) {
                    designBridge.sendEvent(EventMessageType.data_onVideoDataUpdate, null);
                }
                break;
            case 2:
                if (designBridge != null) {
                    designBridge.sendEvent(EventMessageType.user_performSingleTapEvent, null);
                }
                break;
            case 3:
                if (designBridge != null) {
                    designBridge.sendEvent(EventMessageType.user_changePlayerViewStatus, null);
                }
                break;
            case 4:
                EventMessage message = new EventMessage();
                message.setCancelled(true);
                onPlayerEvent(EventMessageType.user_changeToFloatPlay, message);
                break;
            case 5: {
                if (playerImpl != null) {
                    int able = playerImpl.handleCommand(263);
                    if (1 == able) {
                        handled = 1;
                    }
                }
                break;
            }
            case 6: {
                if (playerImpl != null) {
                    int able = playerImpl.handleCommand(264);
                    if (1 == able) {
                        handled = 1;
                    }
                }
                break;
            }
        }
        return handled;
    }

    @Override
    public void onEnterFullscreen() {
        if (playerImpl != null) {
            playerImpl.showController();
            playerImpl.onRelease();
        }

        // Orientation flags and the push client's fullscreen state follow the activity's current
        // orientation, not a requested one.
        final boolean isLand = ScreenUtils.isLandscape(activity);
        ScreenUtils.applyOrientationFlags(activity, isLand);

        Logger2.debug("PushTest", "isLand:" + isLand);
        PushClient.shared().onEnterFullscreenPlayer(isLand);
    }

    @Override
    public void bindViews(PolyView playView, PolyOuterWebPlayView webPlayView) {
        this.playView = playView;
        this.webPlayView = webPlayView;
    }

    @Override
    public void setPlayAdListener(PlayerDetails callback) {
        this.playAdListener = callback;
    }

    @Override
    public void setEventListener(PlayerEventListener listener) {
        eventListener = listener;
    }

    /**
     * A null fromVideoData means replay the data center's current video. A non-null one clears any
     * override first and is played instead.
     */
    @Override
    public void playVideo(VideoModel fromVideoData, int type) {
        if (playView != null) {
            playView.setActive(true);
        }
        VideoModel playVideo = videoController.getPlayingVideo();
        if (fromVideoData != null) {
            videoController.setOverrideVideo(null);
            playVideo = fromVideoData;
        }
        // Orientation following is switched on only when the chosen video reports a duration of 0;
        // a null video or any other duration turns it off.
        boolean hasVar = playVideo != null && playVideo.getDuration() == 0;
        updateFragmentState(hasVar);
        Logger2.debug("PlayerModuleFacade", "go to play");
        createPlayerImpl();
        // Sampled before the implementation starts, so a video that was already playing remotely
        // is not counted as a new click.
        boolean remotePlay = NativePlayerModule.isRemotePlaying();
        // createPlayerImpl always leaves playerImpl set, either reused or newly created, so no
        // null check is needed here.
        playerImpl.playVideo(fromVideoData, type, false);

        //  上报点击播放量
        playVideo = videoController.getPlayingVideo();
        if (playVideo != null && playVideo.getVideoType() != VideoType.FriendVideo && !remotePlay) {
            StatisticsManager.getInstance().reportPlayClick(playVideo, getPlayerType());
        }
    }

    @Override
    public void playVideo(VideoModel fromVideoData, int type, List<VideoModel> videoList) {
        // The list always starts at index 0 before the given video is played.
        setPlayList(fromVideoData, 0, videoList);
        playVideo(fromVideoData, type);
    }

    @Override
    public void setPlayList(VideoModel currentPlay, int startIndex, List<VideoModel> videoList) {
        if (currentPlay != null) {
            videoController.setCurrentVideo(currentPlay);
        }
        if (videoList != null && !videoList.isEmpty()) {
            final int size = videoList.size();
            if (startIndex < 0 || startIndex >= size) {
                startIndex = 0;
            }
            videoController.setIndex(startIndex);
            videoController.setVideoList(videoList);
            videoController.setCurrentVideo(videoList.get(startIndex));
        }
    }

    @Override
    public void updatePlayList(List<Moment> relatedList) {
        videoController.setRelatedList(relatedList);
        // The list update is dispatched with no sender, so every colleague on the mediator
        // receives it.
        eventDispatcher.dispatch(null, EventMessageType.data_onGetPlayListData, null);
    }

    @Override
    public void setAutoPlayNextCondition(boolean cancelled) {
        if (designBridge != null) {
            EventMessage message = new EventMessage();
            message.setCancelled(cancelled);
            designBridge.sendEvent(EventMessageType.auto_play_next_condition_change, message);
        }
    }

    @Override
    public void initListeners() {
        if (fragmentController != null) {
            fragmentController.setListener(new FragmentCallback());
        }
        if (playStyle != PlayStyle.View) {
            networkMonitor = new NetworkMonitor(activity, new NetworkCallback());
        }
    }

    /**
     * Pairs with onForeground, which unregisters the same monitor and stops the implementation.
     */
    @Override
    public void onPauseView() {
        if (networkMonitor != null) {
            networkMonitor.register();
        }
        if (playerImpl != null) {
            playerImpl.onStart();
        }
    }

    @Override
    public void onShow() {
        if (fragmentController != null && canShowPlayAd()) {
            // The helper stays off when there is no implementation yet or when the implementation
            // answers command 258 with 1.
            boolean off = playerImpl == null || playerImpl.handleCommand(258) == 1;
            if (!off) {
                fragmentController.enable();
            }
        }
        if (playerImpl != null) {
            playerImpl.onStart();
        }

        // The view is only activated when there is both an implementation and a loaded video to
        // show.
        if (playView != null && playerImpl != null && videoController.getPlayingVideo() != null) {
            playView.setActive(true);
        }
    }

    /**
     * Turns orientation handling off, pauses the implementation and deactivates the view; the
     * network monitor stays registered.
     */
    @Override
    public void onBackground() {
        if (fragmentController != null) {
            fragmentController.disable();
        }
        if (playerImpl != null) {
            playerImpl.onPause();
        }
        if (playView != null) {
            playView.setActive(false);
        }
    }

    @Override
    public void onNewIntent() {
        if (designBridge != null) {
            designBridge.sendEvent(EventMessageType.user_playNewVideoFromOnNewIntent, null);
        }
    }

    /**
     * Unregisters the monitor registered in onPauseView and calls onStop on the implementation.
     */
    @Override
    public void onForeground() {
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        if (playerImpl != null) {
            playerImpl.onStop();
        }
    }

    @Override
    public void release() {
        if (fragmentController != null) {
            fragmentController.destroy();
        }
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        if (playerImpl != null) {
            playerImpl.release();
        }
        eventDispatcher.clear();
        viewMode = 0;
        eventDispatcher = null;
        playView = null;
        playerImpl = null;
        playAdListener = null;
        activity = null;
        fragmentController = null;
        networkMonitor = null;
        videoController.reset();
        videoController = null;
    }

    @Override
    public void onActivityPause() {
        if (playerImpl != null) {
            playerImpl.handleCommand(266);
        }
    }

    @Override
    public void onActivityResume() {
        if (playerImpl != null) {
            playerImpl.handleCommand(267);
        }
    }

    @Override
    public void stopAndClear() {
        if (playerImpl != null) {
            playerImpl.onVisibilityChanged(false);
        }
        if (playView != null) {
            playView.setActive(false);
        }
        videoController.reset();
    }

    @Override
    public void onActivityStop() {
        if (playerImpl != null) {
            playerImpl.handleCommand(265);
        }
    }

    @Override
    public void prepareFloat() {
        if (playerImpl != null
                && getViewMode() == 1) {
            playerImpl.transferToRemote();
        }
    }

    @Override
    public boolean handleBackPress() {
        if (playerImpl != null) {
            int status = playerImpl.handleCommand(260);
            if (status == 1) {
                return true;
            }
            if (playStyle == PlayStyle.Square) {
                if (playParent != null) {
                    toggleFullscreen();
                    return true;
                }
            } else {
                // 退出全屏
                if (ScreenUtils.isLandscape(activity) && callbackAdapter.hasPlayAdListener()) {
                    playerImpl.handleCommand(257);
                    ScreenUtils.setLandscape(activity, false);
                    return true;
                }
            }
            return playerImpl.isFloating();
        }
        return false;
    }

    @Override
    public PlayDataCenter getVideoController() {
        return videoController;
    }

    /**
     * 获取当前播放模式.
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * Sensor-driven orientation changes first send command 257 to the implementation and then
     * switch the activity orientation.
     */
    private class FragmentCallback implements com.daldevik.fragment.OrientationHelper.Listener {

        @Override
        public void onPortrait() {
            if (playerImpl != null) {
                playerImpl.handleCommand(257);
            }
            ScreenUtils.setLandscape(activity, false);
        }

        @Override
        public void onLandscape() {
            if (playerImpl != null) {
                playerImpl.handleCommand(257);
            }
            ScreenUtils.setLandscape(activity, true);
        }
    }

    /**
     * Unknown request codes return 0. Code 136 reports completion, and 137 returns 1 only when an
     * ad listener exists and allows auto-playing the next video.
     */
    private class PlayerCallbackAdapter implements PlayerModuleConfig {

        @Override
        public int request(int commandId) {
            int result = 0;
            switch (commandId) {
                case 134:
                    result = playCachedCurrent();
                    break;
                case 135:
                    result = playCachedNext();
                    break;
                case 136:
                    if (eventListener != null) {
                        eventListener.onComplete();
                    }
                    break;
                case 137:
                    boolean allow = playAdListener != null && playAdListener.allowAutoPlayNextVideo();
                    if (allow) {
                        result = 1;
                    }
                    break;
            }
            return result;
        }

        @Override
        public void setNormalRenderMode(boolean canPlayNext) {
            updateFragmentState(canPlayNext);
        }

        @Override
        public void notifyEvent(int status) {
            switch (status) {
                case 1:
                    notifyStatusChange(2);
                    break;
                case 2:
                    notifyStatusChange(3);
                    if (eventListener != null) {
                        eventListener.onPrepare();
                    }
                    break;
                case 3:
                    if (eventListener != null) {
                        eventListener.onError();
                    }
                    break;
            }
        }

        @Override
        public PlayDataCenter getPlayDataCenter() {
            return PlayerModuleFacade.this.getVideoController();
        }

        /**
         * Used by handleBackPress to decide whether landscape is left on back press.
         */
        public boolean hasPlayAdListener() {
            return PlayerModuleFacade.this.playAdListener != null;
        }
    }

    private class NetworkCallback implements NetworkMonitor.Listener {

        @Override
        public void onCallStateChanged(int state) {
            if (playerImpl != null) {
                if (state == 0) {
                    playerImpl.handleCommand(262);
                } else {
                    playerImpl.handleCommand(261);
                }
            }
        }

        @Override
        public void onNetworkStatusChanged(NetWorkTypeUtils.NetworkStatus status) {
            onNetworkChange(status);
        }
    }

    /**
     * 桥接设计模式事件
     */
    private class DesignEventBridge extends MediatorColleague {

        public DesignEventBridge(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected Object provide(ProviderType providerType) {
            return PlayerModuleFacade.this.getProvider(providerType);
        }

        @Override
        protected void onEvent(EventMessageType eventMessageType, EventMessage message) {
            PlayerModuleFacade.this.onPlayerEvent(eventMessageType, message);
        }
    }

}

/*
 * Plays list cards' videos, either inline inside a card or, when
 * PlayerExtrasBusiness.isCacheDisabled() is true, in a floating container that can expand to a
 * full view with a details panel. The fragment owns one PlayerModuleFacade, created in
 * onCreateView and released in onDestroyView. It also holds one PolyView, which it moves over the
 * active card or to the top by setting translation. play and squarePlay are the list's entry
 * points, and stopPlay undoes what they set up. The view status is shared through the
 * PlayStatusManager singleton: 1 is float, 2 is full. changePlayerViewStatus animates between the
 * two, and after a zoom-in a delayed handler message adds or refreshes the details child fragment.
 */
package com.kg.v1.index.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.mirovex.v1.util.ScreenSize;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PolyOuterWebPlayView;
import com.daldevik.module.primaryplayer.PolyView;
import com.daldevik.module.primaryplayer.PlayerDetails;
import com.daldevik.module.primaryplayer.PlayerModule;
import com.daldevik.module.primaryplayer.PlayerEventListener;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.simpleplayer.PlayDataCallback;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.kg.v1.base.AbsHandlerFragment;
import com.kg.v1.base.SwipeBackLayout;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.AbsPlayerCardItemView;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.eventbus.PlayerEvent;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.KgPlayerDetailsFragment;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.support.ActivityStateUtil;
import com.kg.v1.support.ThirdPartyConfig;
import com.lanmeza.video.ad.entity.AdEntity;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.ScreenUtils;
import com.briledex.v1.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Player callbacks, swipe-back, the list cooperation calls and the command callbacks all arrive on
 * this one instance. The per-playback fields below are cleared by stopPlay.
 */
public class OuterSquarePlayFragment extends AbsHandlerFragment implements Unobfuscatable, PlayerEventListener,
        SwipeBackLayout.SwipeBackListener,
        OuterSquarePlayCooperation, CommandListener {
    /**
     * Tab ids compared with currentTab to decide the status bar colour and the tab strip height.
     */
    public static final int FEED = 1;
    public static final int HOTSPOT = 2;
    public static final int FOLLOW = 3;
    /**
     * Lets initPlayerDetails find and reuse a details fragment already attached under this tag
     * instead of adding a second one.
     */
    private static final String PLAYER_DETAILS_FRAGMENT_TAG = "PlayDetailsFragmentTagForFloat";
    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed before MSG_CHECK_DETAILS runs after
     * a zoom-in animation.
     */
    private static final int TIME_CHECK_DETAILS = 100;
    private static final int MSG_CHECK_DETAILS = 1;
    private final String TAG = "OuterSquarePlayFragment";
    private View mView;
    /**
     * Card view that currently hosts playback. It is null when nothing plays and is swapped by
     * updateSyncView when the next video auto-plays.
     */
    private AbsPlayerCardItemView mPlayerUiSquareImpl;
    private OuterSquareCmdListener mOuterSquarePlayCallback;
    private PlayerModule mPlayerModuleFacade;
    private String mCurrentCategoryId;
    /**
     * Key of the loaded video. A null or empty value makes isInPlayStatus false and stops back
     * presses reaching the facade.
     */
    private String mCurrentPlayVideoId;
    /**
     * Floating container, looked up only in float mode; stopPlay null-checks it because it stays
     * null otherwise.
     */
    private PlayerWithDetailsView outerView;
    private PlayerDetails iPlayerDetails;
    /**
     * Looked up only in the non-float mode and passed to bindViews by squarePlay.
     */
    private PolyOuterWebPlayView mOuterWebViewContainer;
    /**
     * Single player surface. It comes from the floating layout in float mode or is inflated lazily
     * by createPolyView.
     */
    private PolyView mPolyView;
    /**
     * True while a zoom animation runs. syncLocation and the back handler skip repositioning
     * meanwhile so they do not fight the animator.
     */
    private boolean isAnimationRunning = false;
    /**
     * Set when a new video starts in float mode, so the next details check reloads content instead
     * of only recentring the comments.
     */
    private boolean needUpdatePlayDetailsContent = false;
    /**
     * Holds the details child fragment. Its visibility and alpha follow the view status and are
     * animated during zooms.
     */
    private FrameLayout kg_player_details_area;
    //当前分类标识
    public int currentTab = -1;
    // height of the pager tab strip above the list
    public float viewPagerTabStripHeight;
    /**
     * Reused buffer for getLocationOnScreen, with x at index 0 and y at index 1. animZoomOut also
     * uses it to hold the saved touch point.
     */
    private int[] location = new int[2];
    /**
     * Created once in initPlayerDetails and reused for every later details fragment.
     */
    private PlayerDetailListenerImpl mPlayerDetailListenerImpl;
    /**
     * Set when playback should wait for the zoom-in to finish. The animation end listener starts
     * the video and clears it, and stopPlay also clears it.
     */
    private boolean shouldPlayAfter = false;
    /**
     * Set by changePlayerViewStatus(2) and consumed after zoom-in to schedule or run the details
     * check.
     */
    private boolean shouldCheckPlayDetails = false;

    /**
     * The back press counts as consumed when the facade or the float-mode back handling takes it.
     */
    @Override
    public boolean onBackPressed() {
        return isConsumeKeyBackEvent();
    }


    /**
     * 0 turns off auto-play of the next video and 1 asks the details fragment to close its play
     * ad. Any other value is ignored, as is a command whose target is still null.
     */
    @Override
    public void simpleCmd(int what) {
        switch (what) {
            case 0:
                if (mPlayerModuleFacade != null) {
                    mPlayerModuleFacade.setAutoPlayNextCondition(false);
                }
                break;
            case 1:
                if (iPlayerDetails != null) {
                    iPlayerDetails.closePlayAd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches user events from the player. Every code returns 0, and codes other than 100 to
     * 103 do nothing.
     */
    @Override
    public int simpleEvent(int userEvent) {
        if (userEvent == 100) {
            // When not in float mode the activity finishes at once. In float mode it finishes only
            // when backEventForPlayerView does not consume the event, for example while in float
            // status 1.
            if (!PlayerExtrasBusiness.isCacheDisabled() || !backEventForPlayerView()) {
                getActivity().finish();
            }
        } else if (userEvent == 101) {
            if (ScreenUtils.isLandscape(getActivity())) {
                ScreenUtils.setLandscape(getActivity(), false);
            } else {
                // The point is recorded only when none exists, so a card position saved earlier
                // remains the zoom-out target. The playing flag set next makes
                // checkScreenOrientation return to float status on the way back to portrait.
                if (!PageAnimationHelper.hasTouchPoint()) {
                    PageAnimationHelper.setTouchPoint((int) outerView.getTranslationX(), (int) outerView.getTranslationY());
                }
                PlayStatusManager.getInstance().updatePlayingFlag();
                ScreenUtils.setLandscape(getActivity(), true);
            }
        } else if (userEvent == 102) {
            safeStopPlay();
        } else if (userEvent == 103) {
            if (mPlayerUiSquareImpl != null) {
                mPlayerUiSquareImpl.getItemContainer(6);
            }
        }
        return 0;
    }

    /**
     * Adapter given to the details fragment. Every method delegates to the facade or the active
     * card, and onDestroyView detaches it from the fragment before releasing the facade.
     */
    private class PlayerDetailListenerImpl implements PlayDataCallback {
        @Override
        public PlayDataCenter getDataCenter() {
            return mPlayerModuleFacade.getVideoController();
        }

        @Override
        public void onItemSelected(Moment event) {
            // Prefers the Moment already stored in the controller history with the same video id,
            // so the card shows that stored instance. The event itself is used only when no match
            // exists or the history is empty.
            List<Moment> history = mPlayerModuleFacade.getVideoController().getHistory();
            boolean itemPlay = false;
            if (history != null && !history.isEmpty()) {
                for (Moment moment : history) {
                    if (event.getVideo().getVideoId().equals(moment.getVideo().getVideoId())) {
                        onPlayOtherVideo(moment);
                        itemPlay = true;
                        break;
                    }
                }
            }
            if (!itemPlay) {
                onPlayOtherVideo(event);
            }
        }

        @Override
        public void onItemPlay(Moment moment, VideoModel model) {
            // Records the moment in history, starts the model from position 0, and then rebinds
            // the card to show it.
            mPlayerModuleFacade.getVideoController().addToHistory(moment, true);
            mPlayerModuleFacade.playVideo(model, 0);
            onPlayOtherVideo(moment);
        }

        @Override
        public void updateList(List<Moment> cards) {
            mPlayerModuleFacade.updatePlayList(cards);
        }

        @Override
        public void setLoading(boolean autoPlay) {
            mPlayerModuleFacade.setAutoPlayNextCondition(autoPlay);
        }

        @Override
        public void onRefresh() {
            mPlayerModuleFacade.handleCommand(1);
        }

        @Override
        public void onBack() {
            closePlayAdEvent();
        }

        @Override
        public AdInfo getDetail() {
            // Returns the ad of the Moment on the active card, or null when no card is bound or
            // the card has no Moment.
            AdInfo adInfo = null;
            if (mPlayerUiSquareImpl != null) {
                CardItem dataItem = (CardItem) mPlayerUiSquareImpl.getCardDataItem();
                Moment moment = dataItem.getVideo();
                if (moment != null) {
                    adInfo = moment.getAd();
                }
            }
            return adInfo;
        }
    }

    /**
     * check play details
     */
    private void checkAndChangePlayerDetails() {
        // The first call only creates and attaches the details fragment. Later calls either reload
        // content after a new video started, consuming the flag, or just recentre the comment
        // area.
        if (iPlayerDetails != null) {
            if (needUpdatePlayDetailsContent) {
                needUpdatePlayDetailsContent = false;
                // A result of 1 from handleCommand(6) is passed on as the auto-playing flag.
                boolean isAutoplaying = 1 == mPlayerModuleFacade.handleCommand(6);
                iPlayerDetails.resetAndGetNewContent(isAutoplaying);
            } else {
                // in order to show comment location in center
                iPlayerDetails.checkCommentPosition();
            }
        } else {
            initPlayerDetails();
        }
    }

    /**
     * play video datas
     *
     * @param cardItem  card base data
     * @param cardEvent click position
     */
    private void playForFloatPlay(CardItem cardItem, CardEventItem cardEvent) {
        // Set before branching so the details fragment sees it whether the current video is reused
        // or restarted; jump type 1 sets it to true.
        KgPlayerDetailsFragment.needScrollToCommentArea = cardEvent.getJumpType() == 1;
        // When the card's video is already loaded, the player expands to full status with
        // animation and is not restarted. Otherwise playback starts from the card in float-play
        // mode.
        boolean playerPlaying = !TextUtils.isEmpty(mCurrentPlayVideoId)
                && mPlayerModuleFacade != null
                && TextUtils.equals(mCurrentPlayVideoId, cardItem.getVideo().getVideo().getVideoId());
        if (playerPlaying) {
            changePlayerViewStatus(2, true);
        } else {
            squarePlayForFloatPlay(cardItem, cardEvent.getAttachedView(), true);
        }
    }

    /**
     * update play view for screen orientation change or switch status
     */
    private void checkScreenOrientation() {
        // Runs only while the floating container is visible. In landscape it switches to full
        // status once, then forces both views to MATCH_PARENT and hides the details panel on every
        // call. In portrait it either returns to float status, when the flag set by
        // simpleEvent(101) is present, or resizes the views for the current status.
        if (outerView.getVisibility() == View.VISIBLE) {
            if (ScreenUtils.isLandscape(getActivity())) {
                if (PlayStatusManager.getInstance().getViewStatus() != 2) {
                    PlayStatusManager.getInstance().setViewStatus(2);
                    mPlayerModuleFacade.handleCommand(3);
                    if (mOuterSquarePlayCallback != null) {
                        mOuterSquarePlayCallback.simpleCmdFromOuterSquare(3);
                    }
                    // update views for full
                    outerView.setPadding(0, 0, 0, 0);
                    syncLocation(0, 0);
                    if (iPlayerDetails != null) {
                        if (needUpdatePlayDetailsContent) {
                            needUpdatePlayDetailsContent = false;
                            // Unlike checkAndChangePlayerDetails, the reload here passes false as
                            // the auto-playing flag without asking the facade.
                            iPlayerDetails.resetAndGetNewContent(false);
                        }
                    } else {
                        initPlayerDetails();
                    }
                }
                // This applies on every landscape call, not only on the first switch, so repeated
                // configuration changes keep the views full-size.
                ViewGroup.LayoutParams layoutParams = outerView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                outerView.setLayoutParams(layoutParams);
                layoutParams = mPolyView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mPolyView.setLayoutParams(layoutParams);
                kg_player_details_area.setVisibility(View.GONE);
                kg_player_details_area.setAlpha(1);
            } else if (PlayStatusManager.getInstance().isPlayingFlagSet()) {
                PlayStatusManager.getInstance().clearPlayingFlag();
                changePlayerViewStatus(1, false);
            } else {
                ViewGroup.LayoutParams layoutParams = outerView.getLayoutParams();
                if (PlayStatusManager.getInstance().getViewStatus() == 2) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.width = ScreenSize.getMinSide();
                    // The 16:9 height of the shorter screen side, with both +0.5 and ceil applied.
                    // For a side of 1080: 1080/16*9 = 607.5, plus 0.5 gives 608. For 720: 405 +
                    // 0.5 = 405.5, which ceils to 406.
                    layoutParams.height = (int) Math.ceil(ScreenSize.getMinSide() * 1.0f / 16 * 9 + 0.5f);
                }
                outerView.setLayoutParams(layoutParams);
                layoutParams = mPolyView.getLayoutParams();
                layoutParams.width = ScreenSize.getMinSide();
                layoutParams.height = (int) Math.ceil(ScreenSize.getMinSide() * 1.0f / 16 * 9 + 0.5f);
                mPolyView.setLayoutParams(layoutParams);
                if (PlayStatusManager.getInstance().getViewStatus() == 2) {
                    kg_player_details_area.setAlpha(1);
                    kg_player_details_area.setVisibility(View.VISIBLE);
                } else {
                    kg_player_details_area.setVisibility(View.GONE);
                    kg_player_details_area.setAlpha(0);
                }
            }
        }
    }

    /**
     * switch play view status
     *
     * @param status target status: 1 float, 2 full
     */
    private void changePlayerViewStatus(int status, boolean updatePolyView) {
        // The shared status is set first so that handleCommand(3) and the list callback see the
        // new value. Status 1 animates back to the card and restores the status bar on FEED or
        // FOLLOW tabs. Status 2 marks a details check as pending, applies the full layout and
        // animates to the top. Any other value only sets the status and sends notifications.
        PlayStatusManager.getInstance().setViewStatus(status);
        mPlayerModuleFacade.handleCommand(3);
        if (mOuterSquarePlayCallback != null) {
            mOuterSquarePlayCallback.simpleCmdFromOuterSquare(3);
        }
        switch (status) {
            case 1:
                animZoomOut(updatePolyView);
                if (currentTab == FEED || currentTab == FOLLOW) {
                    setStatusBarBgColor(true);
                }
                break;
            case 2:
                shouldCheckPlayDetails = true;
                // The full layout runs before the zoom-in, which leaves the details panel visible
                // at alpha 0 so the animation fades it to 1.
                updateViewSizeInFull();
                animZoomIn(updatePolyView);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Logger2.isDebug()) {
            Logger2.warn(TAG, "on configuration change event");
        }
        // Fullscreen entry is forwarded to the facade unless PlayerActivityV2 is the top activity;
        // in that case the event is only logged.
        ComponentName componentName = new ComponentName(getContext().getPackageName(), PlayerActivityV2.class.getName());
        if (!ActivityStateUtil.isTopActivity(getContext(), componentName)) {
            if (null != mPlayerModuleFacade) {
                mPlayerModuleFacade.onEnterFullscreen();
            }
        } else {
            if (Logger2.isDebug()) {
                Logger2.warn(TAG, "ignore on configuration change event");
            }
        }
        // Changing orientation while in full status on a FEED or FOLLOW tab resets the status bar
        // colour; in float mode the layout is then recomputed.
        if (PlayStatusManager.getInstance().getViewStatus() == 2
                && (currentTab == FEED || currentTab == FOLLOW)) {
            setStatusBarBgColor(false);
        }
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            checkScreenOrientation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The facade and the inflated view are created only when null. The facade is nulled in
        // onDestroyView and rebuilt here, while mView is kept, so a re-created view hierarchy
        // reuses the first inflated layout.
        if (null == mPlayerModuleFacade) {
            mPlayerModuleFacade = new PlayerModuleFacade(getActivity(), PlayStyle.Square);
            mPlayerModuleFacade.setEventListener(this);
            mPlayerModuleFacade.initListeners();
        }
        if (null == mView) {
            mView = inflater.inflate(R.layout.kg_float_player_view, container, false);
            onCreateViewForPlayer();
        }
        // Registered on every view creation and paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return mView;
    }

    private final void onCreateViewForPlayer() {
        // The mode is chosen per inflation. Float mode binds the floating container and applies
        // the orientation layout at once, while the other mode only keeps the web container used
        // later by bindViews.
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            initViewForFloat();
            checkScreenOrientation();
        } else {
            mOuterWebViewContainer = (PolyOuterWebPlayView) mView.findViewById(R.id.player_web_outer_play_area);
        }
    }

    private void initViewForFloat() {
        outerView = (PlayerWithDetailsView) mView.findViewById(R.id.outer_player_container);
        outerView.setOnSwipeBackListener(this);
        mPolyView = (PolyView) outerView.findViewById(R.id.player_area);
        kg_player_details_area = (FrameLayout) outerView.findViewById(R.id.kg_player_details_area);
        // With the force flag, the height is read from resources only for HOTSPOT and FOLLOW tabs
        // and otherwise stays as it is. Without the flag it is filled only while still 0, so a
        // value assigned earlier is kept. The int cast drops any fractional pixels.
        if (ThirdPartyConfig.isForceEnabled()) {
            if (currentTab == HOTSPOT || currentTab == FOLLOW) {
                viewPagerTabStripHeight = (int) getResources().getDimension(R.dimen.kg_pager_sliding_tab_strip_height);
            }
        } else {
            if (0f == viewPagerTabStripHeight) {
                viewPagerTabStripHeight = (int) getResources().getDimension(R.dimen.kg_pager_sliding_tab_strip_height);
            }
        }
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "initViewForFloat viewPagerTabStripHeight = " + viewPagerTabStripHeight);
        }
    }

    private void initPlayerDetails() {
        // Needs a non-null facade, which receives the fragment as its play-ad listener. The
        // fragment is told status 0 before being placed into the details area.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        iPlayerDetails = (KgPlayerDetailsFragment) childFragmentManager.findFragmentByTag(PLAYER_DETAILS_FRAGMENT_TAG);
        if (iPlayerDetails == null) {
            iPlayerDetails = new KgPlayerDetailsFragment();
        }
        if (null == mPlayerDetailListenerImpl) {
            mPlayerDetailListenerImpl = new PlayerDetailListenerImpl();
        }
        mPlayerModuleFacade.setPlayAdListener(iPlayerDetails);
        iPlayerDetails.setPlayerDetailsCooperation(mPlayerDetailListenerImpl);
        iPlayerDetails.onPlayerStatusChange(0);
        transaction.replace(R.id.kg_player_details_area, (Fragment) iPlayerDetails, PLAYER_DETAILS_FRAGMENT_TAG);
        // commitAllowingStateLoss lets this run from handler and animation callbacks even after
        // the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Playback is stopped and portrait restored before the details fragment is detached and
        // removed, and only then is the facade released.
        super.onDestroyView();
        safeStopPlay();
        if (iPlayerDetails != null) {
            // Detaching the cooperation before removal keeps the details fragment from calling
            // back into a fragment whose facade is about to be nulled.
            iPlayerDetails.setPlayerDetailsCooperation(null);
            try {
                getChildFragmentManager().beginTransaction().remove((Fragment) iPlayerDetails).commitAllowingStateLoss();
            } catch (Exception e) {
                // failures while removing the details fragment are ignored
            }
            iPlayerDetails = null;
        }
        if (null != mPlayerModuleFacade) {
            // The listener is cleared after release and the field nulled, so lifecycle callbacks
            // skip the facade until onCreateView builds a new one.
            mPlayerModuleFacade.release();
            mPlayerModuleFacade.setEventListener(null);
            mPlayerModuleFacade = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        // MSG_CHECK_DETAILS is the only message handled, and it is posted at the end of a zoom-in
        // animation.
        switch (msg.what) {
            case MSG_CHECK_DETAILS:
                checkAndChangePlayerDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public void play(CardItem cardItem, CardEventItem cardEvent, String playCategoryId, OuterSquareCmdListener callback) {
        // Handles a tap on a card. The category, callback and play event are set before either
        // mode runs.
        mCurrentCategoryId = playCategoryId;
        EventBus.getDefault().post(HomeTabTipEvent.INDEX_VIDEO_PLAY);
        mOuterSquarePlayCallback = callback;
        // step1
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            playForFloatPlay(cardItem, cardEvent);
        } else {
            KgPlayerDetailsFragment.needScrollToCommentArea = cardEvent.getJumpType() == 1;
            boolean isPlaying = false;
            // When the tapped card's video is already playing inline, the live model is updated
            // with the card's title and cache state, prepared for float and handed to
            // PlayerExtrasBusiness.startPlayer, so the playing model is reused.
            if (!TextUtils.isEmpty(mCurrentPlayVideoId) &&
                    mPlayerModuleFacade != null
                    && TextUtils.equals(mCurrentPlayVideoId, cardItem.getVideo().getVideo().getVideoId())) {
                isPlaying = true;
                VideoModel videoModel = mPlayerModuleFacade.getVideoController().getPlayingVideo();
                if (videoModel != null && cardItem.getVideo().getVideo() != null && cardItem.getVideo().getCacheInfo() != null) {
                    videoModel.name = cardItem.getVideo().getVideo().getTitle();
                    videoModel.cached = cardItem.getVideo().getCacheInfo().getCached();
                }
                // prepareFloat runs before startPlayer and before stopPlay clears the inline
                // player.
                mPlayerModuleFacade.prepareFloat();
                PlayerExtrasBusiness.startPlayer(getActivity(), videoModel);
            }
            // step2
            stopPlay();
            // step3
            if (!isPlaying) {
                CardEventHandler.createVideoModel(getActivity(), true, cardItem.getVideo());
            }
            // The full status is recorded whether the video was handed over or a new model was
            // created.
            PlayStatusManager.getInstance().setViewStatus(2);
        }
    }

    @Override
    public void squarePlay(CardItem cardItem, PositionedCardView cardEvent, String playCategoryId, OuterSquareCmdListener callback) {
        // A null view or the card that is already playing returns early, before the category,
        // callback or play event change.
        if (cardEvent == null) {
            if (Logger2.isDebug()) {
                Logger2.warn(TAG, "card item view is empty, is impossible !!!");
            }
            return;
        } else if (mPlayerUiSquareImpl == cardEvent) {
            // auto play video 2 videos, second video is playing
            if (Logger2.isDebug()) {
                Logger2.warn(TAG, "this video is auto playing next, so we ignore it");
            }
            return;
        }
        mCurrentCategoryId = playCategoryId;
        EventBus.getDefault().post(HomeTabTipEvent.INDEX_VIDEO_PLAY);
        mOuterSquarePlayCallback = callback;
        //step1
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            squarePlayForFloatPlay(cardItem, cardEvent, false);
        } else {
            // step2
            stopPlay();
            System.gc();
            //step3
            AdEntity ad = cardItem.getAdEntity();
            // When the model cannot be built, nothing plays and the id stays null from stopPlay.
            VideoModel videoModel = null;
            if (!false) {
                videoModel = CardEventHandler.createVideoModelWithAd(getActivity(), false, cardItem.getVideo(), ad);
            }
            if (videoModel != null) {
                mCurrentPlayVideoId = videoModel.getKey();
                // set title/cached when normal video
                if (cardItem.getCardType() != CardType.KgBfVideoAd) {
                    if (cardItem.getVideo().getVideo() != null && cardItem.getVideo().getCacheInfo() != null) {
                        videoModel.name = cardItem.getVideo().getVideo().getTitle();
                        videoModel.cached = cardItem.getVideo().getCacheInfo().getCached();
                    }
                }
                mPlayerUiSquareImpl = (AbsPlayerCardItemView) cardEvent;
                // bind player video view area
                ViewGroup playVideoParent = mPlayerUiSquareImpl.getItemContainer(1);
                // createPolyView returns the single shared PolyView. stopPlay has just removed it
                // from its previous parent in this mode, which addView needs because a view can
                // have only one parent.
                PolyView videoPolyView = createPolyView();
                playVideoParent.addView(videoPolyView);
                mPlayerModuleFacade.bindViews(videoPolyView, mOuterWebViewContainer);
                // Ad cards pass a one-item list containing their own model; normal cards pass
                // null.
                if (cardItem.getCardType() == CardType.KgBfVideoAd) {
                    List<VideoModel> videoModelList = new ArrayList<>();
                    videoModelList.add(videoModel);
                    mPlayerModuleFacade.playVideo(videoModel, 0, videoModelList);
                } else {
                    mPlayerModuleFacade.playVideo(videoModel, 0, null);
                }
                // This is the call that squarePlayForFloatPlay defers until its zoom-in ends; here
                // it is issued at once, and the status becomes float.
                mPlayerModuleFacade.playVideo(null, 0);
                PlayStatusManager.getInstance().setViewStatus(1);
            }
        }
    }

    /**
     * @param cardItem    item card data
     * @param cardEvent   item view
     * @param isFloatPlay true to open the full details view, false to stay in the list
     */
    private void squarePlayForFloatPlay(CardItem cardItem, PositionedCardView cardEvent, boolean isFloatPlay) {
        // Stops any current playback, then builds the model and starts it in the floating player
        // positioned over the given card. Nothing changes beyond stopPlay when the model is null.
        stopPlay();
        System.gc();
        Moment moment = cardItem.getVideo();
        VideoModel videoModel = CardEventHandler.createVideoModel(getActivity(), false, moment);
        if (videoModel != null) {
            //set title/cached
            if (moment.getVideo() != null && moment.getCacheInfo() != null) {
                videoModel.name = moment.getVideo().getTitle();
                videoModel.cached = moment.getCacheInfo().getCached();
            }
            // Marks the details content stale for the next check, since a different video is
            // starting.
            needUpdatePlayDetailsContent = true;
            mPlayerUiSquareImpl = (AbsPlayerCardItemView) cardEvent;
            mCurrentPlayVideoId = videoModel.getKey();
            mPlayerUiSquareImpl.getItemContainer(1);
            mPlayerUiSquareImpl.getItemContainer(7);
            PolyView videoPolyView = createPolyView();
            mPlayerModuleFacade.getVideoController().addToHistory(moment, true);
            mPlayerModuleFacade.bindViews(videoPolyView, null);
            mPlayerModuleFacade.playVideo(videoModel, 0, null);
            syncLocation();
            // The touch point is recorded after syncLocation, so it equals the card's position and
            // animZoomOut can return the player there.
            PageAnimationHelper.setTouchPoint((int) mPolyView.getTranslationX(), (int) mPolyView.getTranslationY());
            // The float-play path defers playback start and calls onActivityStop before expanding
            // with animation. The list path starts at once and drops to float status without
            // animation.
            if (isFloatPlay) {
                shouldPlayAfter = true;
                mPlayerModuleFacade.onActivityStop();
                if (needUpdatePlayDetailsContent && iPlayerDetails != null) {
                    // If showVideoInfoLoading returns false the reload flag is cleared, so the
                    // next check only recentres the comments. If it returns true the reload stays
                    // pending.
                    boolean hasAd = iPlayerDetails.showVideoInfoLoading(videoModel);
                    if (!hasAd) {
                        needUpdatePlayDetailsContent = false;
                    }
                }
                changePlayerViewStatus(2, true);
            } else {
                shouldPlayAfter = false;
                mPlayerModuleFacade.playVideo(null, 0);
                changePlayerViewStatus(1, false);
            }
            outerView.setVisibility(View.VISIBLE);
        }
    }

    private PolyView createPolyView() {
        // Inflated with no parent so the caller decides where to attach it. In float mode the view
        // found by initViewForFloat is reused instead.
        if (mPolyView == null) {
            mPolyView = (PolyView) LayoutInflater.from(getActivity()).inflate(R.layout.poly_player_view, null).findViewById(R.id.player_area);
        }
        return mPolyView;
    }

    private void safeStopPlay() {
        // Playback stops before the orientation is forced back to portrait.
        stopPlay();
        ScreenUtils.setLandscape(getActivity(), false);
    }

    @Override
    public void stopPlay() {
        // step1
        if (mPlayerModuleFacade != null) {
            // Resets the facade, drops pending deferred playback and details checks, restores the
            // card, collapses the full status in float mode, hides or detaches the player, and
            // finally clears the card and id so isInPlayStatus becomes false. With no card bound,
            // only the facade reset, the flags and the view detachment run.
            mPlayerModuleFacade.stopAndClear();
        }
        shouldPlayAfter = false;
        shouldCheckPlayDetails = false;
        // Removes any queued details check so it cannot run after playback has stopped.
        mWorkerHandler.removeMessages(MSG_CHECK_DETAILS);
        // step2
        if (mPlayerUiSquareImpl != null) {
            // send notify event
            EventBus.getDefault().post(HomeTabTipEvent.INDEX_VIDEO_STOP_PLAY);
            mPlayerUiSquareImpl.getItemContainer(2);
            // Clears the override set by onPlayOtherVideo so the card rebinds to its own video,
            // stamped with the current tab.
            mPlayerUiSquareImpl.getCardDataItem().setTmpVideo(null);
            mPlayerUiSquareImpl.getCardDataItem().setCurrentTab(currentTab);
            mPlayerUiSquareImpl.bindCardData(mPlayerUiSquareImpl.getCardDataItem());
            // In float mode, a full status falls back to float and both the facade and the list
            // are notified as in changePlayerViewStatus.
            if (PlayerExtrasBusiness.isCacheDisabled()) {
                mPlayerUiSquareImpl.getItemContainer(8);
                PlayStatusManager.getInstance().clearPlayingFlag();
                if (PlayStatusManager.getInstance().getViewStatus() == 2) {
                    PlayStatusManager.getInstance().setViewStatus(1);
                    mPlayerModuleFacade.handleCommand(3);
                    if (mOuterSquarePlayCallback != null) {
                        mOuterSquarePlayCallback.simpleCmdFromOuterSquare(3);
                    }
                }
            }
        }
        // step3
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            // Float mode hides the whole container; the inline mode detaches the shared PolyView
            // so the next card can adopt it.
            if (outerView != null) {
                outerView.setVisibility(View.GONE);
            }
        } else {
            if (mPolyView != null && mPolyView.getParent() != null) {
                ((ViewGroup) mPolyView.getParent()).removeView(mPolyView);
            }
        }
        // step4
        mPlayerUiSquareImpl = null;
        mCurrentPlayVideoId = null;
    }


    @Override
    public boolean isInPlayStatus() {
        // True from the moment a play path sets an id until stopPlay, even while loading or
        // paused. isVideoPlaying also requires handleCommand(5) to return 1.
        return mPlayerModuleFacade != null && !TextUtils.isEmpty(mCurrentPlayVideoId);
    }

    public boolean isVideoPlaying() {
        return isInPlayStatus() && 1 == mPlayerModuleFacade.handleCommand(5);
    }

    @Override
    public String getCurrentPlayVideoId() {
        return mCurrentPlayVideoId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback forwards to the facade only while it exists, since onDestroyView
        // nulls it.
        if (mPlayerModuleFacade != null) {
            mPlayerModuleFacade.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerModuleFacade != null) {
            mPlayerModuleFacade.onBackground();
        }
    }

    @Override
    public void swipeBackFinish() {
        // Swipe-to-dismiss on the floating container stops playback, restores portrait and, on
        // FEED or FOLLOW tabs, resets the status bar.
        safeStopPlay();
        if (currentTab == FEED || currentTab == FOLLOW) {
            setStatusBarBgColor(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlayerModuleFacade != null) {
            mPlayerModuleFacade.onPauseView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayerModuleFacade != null) {
            mPlayerModuleFacade.onForeground();
        }
    }

    public void onViewPositionChanged(float left, float top) {

    }

    @Override
    public void requestShowPlayAd(AdInfo mAdInfo) {
        // Forwards the ad to the card with extra code 1; it is ignored when there is no card or no
        // ad.
        if (mPlayerUiSquareImpl != null && mAdInfo != null) {
            mPlayerUiSquareImpl.invokeExtra(1, mAdInfo);
        }
    }


    @Override
    public void onPlayOtherVideo(Moment moment) {
        // Shows another video on the same card by storing a copy of the moment as the card's
        // temporary video and updating the current id, without rebinding to a different card.
        if (mPlayerUiSquareImpl != null && moment != null) {
            Moment newMoment = new Moment(moment);
            mCurrentPlayVideoId = newMoment.getVideo().getVideoId();
            CardItem cardDataItem = mPlayerUiSquareImpl.getCardDataItem();
            if (Logger2.isDebug()) {
                Logger2.info("CardDataItemForMain", "get cardDataItem " + (cardDataItem == null? 0 : cardDataItem.hashCode()) + "; ui = " + mPlayerUiSquareImpl.hashCode());
            }
            cardDataItem.setTmpVideo(newMoment);
            cardDataItem.setCurrentTab(currentTab);
            mPlayerUiSquareImpl.bindCardData(cardDataItem);
        }
    }

    @Override
    public void onPrepare() {
        // The player callbacks here and below forward a fixed container code to the active card
        // and are ignored when no card is bound.
        if (mPlayerUiSquareImpl != null) {
            mPlayerUiSquareImpl.getItemContainer(5);
        }
    }

    @Override
    public void onRePlay() {
        if (mPlayerUiSquareImpl != null) {
            mPlayerUiSquareImpl.getItemContainer(4);
        }
    }

    @Override
    public void onComplete() {
        if (mPlayerUiSquareImpl != null) {
            mPlayerUiSquareImpl.getItemContainer(3);
        }
    }

    @Override
    public void onError() {
        if (mPlayerUiSquareImpl != null) {
            mPlayerUiSquareImpl.getItemContainer(6);
        }
    }

    private boolean backEventForPlayerView() {
        // Acts only in full status, where the event counts as consumed even if nothing else
        // happens. The details fragment gets the first chance, then landscape is turned back to
        // portrait, and otherwise the player animates back to float. In float status it returns
        // false so the back press passes on.
        boolean consumed = false;
        // normal status, squarePlay status or  full status
        if (PlayStatusManager.getInstance().getViewStatus() == 2) {
            consumed = true;
            if (iPlayerDetails != null && iPlayerDetails.keyBack()) {
                return true;
            }
            if (ScreenUtils.isLandscape(getActivity())) {
                ScreenUtils.setLandscape(getActivity(), false);
            } else {
                if (isInScreenArea()) {
                    if (mPlayerUiSquareImpl != null && !isAnimationRunning) {
                        mPlayerUiSquareImpl.getLocationOnScreen(location);
                        // Converts the card's screen y into container coordinates. For example, a
                        // card at y 900 with a 60 px status bar and a 120 px tab strip gives 720.
                        location[1] = (int) (location[1] - (StatusBarUtil.getStatusBarHeight(getContext()) + viewPagerTabStripHeight));
                        PageAnimationHelper.setTouchPoint(location[0], location[1]);
                    }
                    changePlayerViewStatus(1, true);
                } else {
                    //不在屏幕可见区域
                    stopPlay();
                }
            }
        }
        return consumed;
    }

    private boolean isInScreenArea() {
        return true;
    }

    /**
     * close the play ad shown on the card
     */
    public void closePlayAdEvent() {
        // Sends extra code 2 to the active card; the details fragment's onBack reaches this
        // method.
        if (mPlayerUiSquareImpl != null) {
            mPlayerUiSquareImpl.invokeExtra(2);
        }
    }

    private boolean isConsumeKeyBackEvent() {
        // The facade is asked first, and only while a video id is set. Short-circuiting means
        // backEventForPlayerView and its side effects run only when the facade declines.
        return (mPlayerModuleFacade != null
                && !TextUtils.isEmpty(mCurrentPlayVideoId)
                && mPlayerModuleFacade.handleBackPress())
                || (PlayerExtrasBusiness.isCacheDisabled() && backEventForPlayerView());
    }


    private void setStatusBarBgColor(boolean isChangeColor) {
        // Skipped when the fragment is detached. Callers pass true when returning to the list and
        // false when entering full view.
        if (null != getActivity()) {
            ActivityStateUtil.onActivityVisibility(isChangeColor, getActivity());
        }
    }

    /**
     * update item view ,for auto playing next
     *
     * @param cardDate item data
     * @param cardView item view
     */
    @Override
    public void updateSyncView(CardItem cardDate, PositionedCardView cardView) {
        // Moves playback to the next card during auto-play. The old card gets codes 2 and 8, the
        // new card gets codes 1 and 7 as in squarePlayForFloatPlay, and then the player is
        // realigned. A card must already be bound.
        mPlayerUiSquareImpl.getItemContainer(2);
        mPlayerUiSquareImpl.getItemContainer(8);
        mPlayerUiSquareImpl = (AbsPlayerCardItemView) cardView;
        mPlayerUiSquareImpl.getItemContainer(1);
        mPlayerUiSquareImpl.getItemContainer(7);
        syncLocation();
    }

    @Override
    public void syncLocation() {
        // Places the player over the active card in container coordinates. It does nothing without
        // a card or while an animation owns the translation.
        if (mPlayerUiSquareImpl != null && !isAnimationRunning) {
            mPlayerUiSquareImpl.getLocationOnScreen(location);
            location[1] = (int) (location[1] - (StatusBarUtil.getStatusBarHeight(getContext()) + viewPagerTabStripHeight));
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "syncLocation viewPagerTabStripHeight = " + viewPagerTabStripHeight);
            }
            syncLocation(location[0], location[1]);
        }
    }

    private void syncLocation(float x, float y) {
        // Sets the translation immediately; mPolyView must already exist.
        mPolyView.setTranslationX(x);
        mPolyView.setTranslationY(y);
    }

    /**
     * update layout for normal status
     */
    private void updateViewSizeInListView() {
        // Pads the container so the player stays below the tab strip and above the main tab bar,
        // sizes the player to 16:9 and resets the details alpha, which callers hide afterwards.
        float defaultTabHeight = getResources().getDimension(R.dimen.kg_main_tab_height);
        outerView.setPadding(0, (int) (viewPagerTabStripHeight), 0, (int) defaultTabHeight);
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "updateViewSizeInListView viewPagerTabStripHeight = " + viewPagerTabStripHeight);
        }
        ViewGroup.LayoutParams layoutParams = mPolyView.getLayoutParams();
        layoutParams.width = ScreenSize.getMinSide();
        layoutParams.height = (int) Math.ceil(layoutParams.width * 1.0f / 16 * 9 + 0.5f);
        mPolyView.setLayoutParams(layoutParams);
        kg_player_details_area.setAlpha(1);
    }

    /**
     * update layout for full status
     */
    private void updateViewSizeInFull() {
        // Clears padding and sizes the player to 16:9. The details panel is made visible at alpha
        // 0 so animZoomIn can fade it in.
        outerView.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams layoutParams = mPolyView.getLayoutParams();
        layoutParams.width = ScreenSize.getMinSide();
        layoutParams.height = (int) Math.ceil(layoutParams.width * 1.0f / 16 * 9 + 0.5f);
        mPolyView.setLayoutParams(layoutParams);
        kg_player_details_area.setAlpha(0);
        kg_player_details_area.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void subscribePlayerEvent(PlayerEvent playerEvent) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "receive player event " + playerEvent);
        }
        // Entering the play activity stops inline playback. A float-play request is forwarded as
        // handleCommand(4) only while in play status.
        if (playerEvent == PlayerEvent.EnterPlayActivity) {
            safeStopPlay();
        } else if (playerEvent == PlayerEvent.RequestEnterFloatPlay && isInPlayStatus()) {
            mPlayerModuleFacade.handleCommand(4);
        }
    }

    private void animZoomOut(final boolean needClean) {
        // Needs a touch point saved by squarePlayForFloatPlay, animZoomIn, backEventForPlayerView
        // or simpleEvent(101); without one it logs and leaves the player where it is.
        if (!PageAnimationHelper.hasTouchPoint()) {
            Logger2.warn(TAG, "cache x,y invalid !!!");
            return;
        }
        location[0] = PageAnimationHelper.getTouchX();
        location[1] = PageAnimationHelper.getTouchY();
        // The point is used once and reset, so a stale position cannot drive a later zoom-out.
        PageAnimationHelper.resetTouchPoint();
        if (needClean) {
            ObjectAnimator playerX = ObjectAnimator.ofFloat(mPolyView, View.TRANSLATION_X, location[0]);
            ObjectAnimator playerY = ObjectAnimator.ofFloat(mPolyView, View.TRANSLATION_Y, location[1]);
            ObjectAnimator detailsAlpha = ObjectAnimator.ofFloat(kg_player_details_area, View.ALPHA, 0);
            AnimatorSet pickUpAnim = new AnimatorSet();
            pickUpAnim.playTogether(playerX, playerY, detailsAlpha);
            pickUpAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationRunning = false;
                    // The end callback can fire after the fragment is detached, so the list layout
                    // is restored only while it is still added.
                    if (isAdded()) {
                        updateViewSizeInListView();
                        kg_player_details_area.setVisibility(View.GONE);
                        kg_player_details_area.setAlpha(0);
                    }
                }
            });
            PageAnimationHelper.startAnimation(pickUpAnim);
        } else {
            syncLocation(location[0], location[1]);
            updateViewSizeInListView();
            kg_player_details_area.setVisibility(View.GONE);
            kg_player_details_area.setAlpha(0);
        }
    }

    private void animZoomIn(boolean needClean) {
        // The current position is saved before moving, so a later zoom-out returns to where the
        // player was.
        PageAnimationHelper.setTouchPoint((int) mPolyView.getTranslationX(), (int) mPolyView.getTranslationY());
        if (needClean) {
            ObjectAnimator playerX = ObjectAnimator.ofFloat(mPolyView, View.TRANSLATION_X, 0);
            ObjectAnimator playerY = ObjectAnimator.ofFloat(mPolyView, View.TRANSLATION_Y, 0);
            ObjectAnimator detailsAlpha = ObjectAnimator.ofFloat(kg_player_details_area, View.ALPHA, 1);
            AnimatorSet putDownAnim = new AnimatorSet();
            putDownAnim.playTogether(playerX, playerY, detailsAlpha);
            putDownAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationRunning = false;
                    kg_player_details_area.setAlpha(1);
                    setStatusBarBgColor(false);
                    // Deferred playback from squarePlayForFloatPlay starts only now, after the
                    // player has reached the top.
                    if (shouldPlayAfter) {
                        shouldPlayAfter = false;
                        mPlayerModuleFacade.playVideo(null, 0);
                    }
                    if (shouldCheckPlayDetails) {
                        shouldCheckPlayDetails = false;
                        mWorkerHandler.removeMessages(MSG_CHECK_DETAILS);
                        // Removing any queued message first keeps a single details check pending,
                        // which runs 100 ms later.
                        mWorkerHandler.sendEmptyMessageDelayed(MSG_CHECK_DETAILS, TIME_CHECK_DETAILS);
                    }
                }
            });
            PageAnimationHelper.startAnimation(putDownAnim);
        } else {
            // Without animation the player snaps to the top and the details check runs
            // synchronously instead of through the handler.
            syncLocation(0, 0);
            if (shouldCheckPlayDetails) {
                shouldCheckPlayDetails = false;
                checkAndChangePlayerDetails();
            }
            kg_player_details_area.setAlpha(1);
        }
    }
}

/*
 * Base list fragment for a square-play video feed. It hands card play events to an outer player
 * through OuterSquarePlayCooperation, records which list position is playing, and stops play when
 * that row is dragged out of view. It also starts and stops client-show tracking on
 * mClientShowHelper as visibility, hidden state, resume and pause, orientation and scroll idle
 * change, and a start needs all of those flags to agree. Scroll state changes post messages to
 * mWorkerHandler, and handleMessageImpl turns them into a client-show recalculation and, one
 * second after the list settles, video pre-caching. Until setOuterSquarePlayCooperation is called,
 * play, stop and sync requests only change local state.
 */
package com.kg.v1.index.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.lanveto.util.Unobfuscatable;
import com.kg.v1.base.AbsIndexCardFragmentDefaultPullToRefresh;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.KgSquareFriendCardItemImpl;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.logic.ClientShowHelper;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.precache.PreCacheController;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.callback.CommandListener;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsSquarePlayFragmentV2 extends AbsIndexCardFragmentDefaultPullToRefresh
        implements AbsListView.OnScrollListener, Unobfuscatable, IBasePageFragment, OuterSquareCmdListener, CommandListener {
    private final String TAG = "AbsSquarePlayFragmentV2";

    /**
     * Message codes for mWorkerHandler. handleMessageImpl consumes these two and passes any other
     * code to the superclass.
     */
    private static final int MSG_CLIENT_SHOW_ON_SCROLL_IDLE = 1536 + 1;
    private static final int TIME_TS_ON_SCROLL_IDLE = 1000;//滑动1000ms后执行视频的提前缓存
    private static final int MSG_TS_ON_SCROLL_IDLE = 1536 + 2;

    private SquareCardEventListener mCardEventListenerSquareImpl;
    /**
     * Not assigned in this class. Every use checks it for null, so client-show work is skipped
     * until it is set.
     */
    public ClientShowHelper mClientShowHelper;
    /**
     * Outer player that does the actual playback. When it is null, onPlay and onSquarePlay leave
     * mCurrentPlayIndex alone, and stop and sync calls reach nothing.
     */
    private OuterSquarePlayCooperation mOuterSquarePlayCooperation;
    /**
     * Friend card view from the last onCardViewClick. stopFriendVideoPlay, onResume and onPause
     * send their commands to this view.
     */
    private KgSquareFriendCardItemImpl mKgSquareFriendCardItemImpl;
    //列表当前状态
    private int mCurrentListScrollStatus = SCROLL_STATE_IDLE;
    //当前播放视频的在列表的位置
    private int mCurrentPlayIndex = -1;

    /**
     * startCalculateClientShow reads mIsVisibleToUser, isForeground and mIsHidden together.
     * mIsCreated keeps setUserVisibleHint from starting or stopping client show before onCreate
     * has run.
     */
    protected boolean mIsVisibleToUser = false;
    protected boolean isForeground = false;
    protected boolean mIsCreated = false;
    protected boolean mIsHidden = false;

    //用于记录列表当前是否为用户滚动
    boolean isScrollByUser = false;

    /** The last event each kind of page wrote into its cache: every live page hears it, one writes it. */
    private static final Map<Class<?>, Object> cachedEvents = new HashMap<Class<?>, Object>();

    public AbsSquarePlayFragmentV2() {
        super();
    }

    /**
     * The map is static and keyed by the concrete class, so all live instances of one subclass
     * share a single slot. put returns the previous value, and that value is compared by
     * reference. Example: two pages of the same class receive event E. The first call stores E
     * over an older value and returns true. The second call finds E already stored and returns
     * false. A null event with no prior entry also returns false.
     */
    protected boolean isFirstToCache(Object event) {
        return cachedEvents.put(getClass(), event) != event;
    }

    /**
     * Adds the scroll-change listener only when the cache is disabled. onCreateViewForPlayer is
     * the only caller, so mListView must already exist when a subclass calls it.
     */
    private void initViewForFloat() {
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            mListView.setOnScrollChangeListener(new ClientShowScrollListener());
        }
    }

    /**
     * Positions here are adapter indexes, because onScroll has already removed the header count.
     * Example: first visible 5 and count 4 cover 5..8, so a playing index of 4 or 9 stops play and
     * 8 keeps it. isScrollByUser stays true through a fling that follows a drag and is cleared
     * only at idle.
     */
    private void onScrollForFloat(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滑动中一直判断播放的视频是否在滑动距离
        if (isScrollByUser && mCurrentPlayIndex != -1 && (mCurrentPlayIndex < firstVisibleItem || mCurrentPlayIndex >= firstVisibleItem + visibleItemCount)) {
            safeStopPlay();
        }
        // Keeps the outer player aligned with the moving card while the view status is 1.
        if (PlayerExtrasBusiness.isCacheDisabled() && PlayStatusManager.getInstance().getViewStatus() == 1) {
            if (Logger2.isEnabled()) {
                Logger2.debug(TAG, "onScrollForFloat");
            }
            syncLocation();
        }
    }

    private void startCalculateClientShow() {
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " startCalculateClientShow ");
        }
        // Nothing happens unless every gate holds: a helper exists, the subclass wants client
        // show, the page is shown, foreground and user-visible, and the adapter has items. In
        // addition, either nothing is playing or the view status is 1.
        if (mClientShowHelper != null && isNeedClientShow() && !mIsHidden && isForeground && mIsVisibleToUser && mCardAdapter != null &&
                mCardAdapter.getCount() > 0
                && (-1 == mCurrentPlayIndex
                || PlayStatusManager.getInstance().getViewStatus() == 1)) {
            // Passes the outer player's current video id, or null when there is no outer player,
            // into the superclass lookup of the rows on screen.
            List<PositionedCardView> views = super.findCurrentDisplayItemForClientShow(mOuterSquarePlayCooperation != null ? mOuterSquarePlayCooperation.getCurrentPlayVideoId() : null);
            mClientShowHelper.startShowing(views);
        } else if (Logger2.isEnabled()) {
            Logger2.warn(TAG, "clientShow", getCategoryTitle() + " startCalculateClientShow ignore");
        }
    }

    private void stopCalculateClientShow() {
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " stopCalculateClientShow ");
        }
        // Unlike start, stop ignores the visibility flags, so a stop request gets through whenever
        // a helper and a non-empty list exist.
        if (mClientShowHelper != null && isNeedClientShow() && mCardAdapter != null && mCardAdapter.getCount() > 0) {
            mClientShowHelper.stopShowing();
        }
    }

    private void stopFriendVideoPlay() {
        if (mKgSquareFriendCardItemImpl != null) {
            mKgSquareFriendCardItemImpl.invokeCommand(1, new Object[0]);
        }
    }

    /**
     * Returns null by default. The value is used only in log text and as the helper name.
     */
    protected String getCategoryTitle() {
        return null;
    }


    protected abstract boolean isNeedClientShow();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreated = true;
    }

    /**
     * This is final and is the only caller of initViewForFloat, so subclasses reach the float
     * scroll listener only through this method.
     */
    protected final void onCreateViewForPlayer() {
        initViewForFloat();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies only when the cache is not disabled. Landscape stops tracking, and any other
        // orientation requests a start, which is still subject to the gates in
        // startCalculateClientShow.
        if (!PlayerExtrasBusiness.isCacheDisabled()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                stopCalculateClientShow();
            } else {
                startCalculateClientShow();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisibleToUser = isVisibleToUser;
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " on set user visible hint mIsVisibleToUser = " + mIsVisibleToUser + "; mIsCreated = " + mIsCreated);
        }

        // Before onCreate the flag is only stored, and later lifecycle callbacks act on it.
        if (mIsCreated) {
            if (mIsVisibleToUser) {
                startCalculateClientShow();
            } else {
                stopCalculateClientShow();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mIsHidden = hidden;


        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " onHiddenChanged  isForeground = " + isForeground + "; mIsVisibleToUser = " + mIsVisibleToUser);
        }
        // Acts only for a foreground, user-visible page. Otherwise the hidden flag is just stored
        // for later gate checks.
        if (isForeground && mIsVisibleToUser) {
            if (mIsHidden) {
                stopCalculateClientShow();
            } else {
                startCalculateClientShow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // The helper name is set only while logging is on. The channel id is set on every resume
        // before showing starts.
        if (Logger2.isEnabled() && mClientShowHelper != null && isNeedClientShow()) {
            mClientShowHelper.setHelperName(getCategoryTitle());
        }
        if (mClientShowHelper != null && isNeedClientShow()) {
            mClientShowHelper.setChannelId(getCategoryIdForStatistics());
        }
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " onResume");
        }

        // Runs after the channel id is set, so showing begins with the current statistics
        // category.
        startCalculateClientShow();
        // The friend card gets command 4 on resume and command 3 on pause.
        if (mKgSquareFriendCardItemImpl != null) {
            mKgSquareFriendCardItemImpl.handleCommand(4, new Object[0]);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void safeStopPlay() {
        // Type 0 also stops the friend video, and keep-screen-on is then cleared.
        stopPlay(0);
        com.briledex.v1.utils.ScreenUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", getCategoryTitle() + " on pause mIsVisibleToUser = " + mIsVisibleToUser + "; mIsHidden = " + mIsHidden);
        }
        // Stops tracking only if it could have been running, meaning the page was visible and not
        // hidden.
        if (mIsVisibleToUser && !mIsHidden) {
            stopCalculateClientShow();
        }
        if (mKgSquareFriendCardItemImpl != null) {
            mKgSquareFriendCardItemImpl.handleCommand(3, new Object[0]);
        }
    }

    @Override
    protected CardEventListener getCardEventListener() {
        // Created lazily once, and the same handler instance is returned on every call.
        if (mCardEventListenerSquareImpl == null) {
            mCardEventListenerSquareImpl = new SquareCardEventListener(getActivity());
        }
        return mCardEventListenerSquareImpl;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * 卡片事件处理，播放相关事件转交给外部广场播放器
     */
    private class SquareCardEventListener extends CardEventHandler {

        public SquareCardEventListener(Activity activity) {
            super(activity);
        }

        /**
         * Stops the friend video and cancels auto-play before the new play starts.
         */
        @Override
        protected void onPlay(CardItem dataItem, CardEventItem eventItem) {
            stopFriendVideoPlay();
            onAutoPlayCancel();
            // When the mini player is showing in the not-cached mode, its video id is updated and
            // the player is closed, and then play continues through the outer player.
            if (PlayerExtrasBusiness.isNotCached() && com.daldevik.miniplayer.MiniPlayerManager.getInstance().isShowing()) {
                com.daldevik.miniplayer.MiniPlayerManager.getInstance().updateVideo(dataItem.getVideo().getVideo().getVideoId());
                com.daldevik.miniplayer.MiniPlayerManager.getInstance().close();
            }
            if (mOuterSquarePlayCooperation != null) {
                // indexOf returns -1 when the item is not in the adapter, and -1 is the same value
                // as nothing playing.
                mCurrentPlayIndex = mCardAdapter.getItems().indexOf(dataItem);
                mOuterSquarePlayCooperation.play(dataItem, eventItem, getCategoryIdForStatistics(), AbsSquarePlayFragmentV2.this);
            }
        }

        @Override
        protected void onSquarePlay(CardItem dataItem, PositionedCardView positionedCardView) {
            stopFriendVideoPlay();
            onAutoPlayCancel();
            if (PlayerExtrasBusiness.isNotCached() && com.daldevik.miniplayer.MiniPlayerManager.getInstance().isShowing()) {
                com.daldevik.miniplayer.MiniPlayerManager.getInstance().playVideo(dataItem.getVideo());
            } else if (mOuterSquarePlayCooperation != null) {
                mCurrentPlayIndex = mCardAdapter.getItems().indexOf(dataItem);
                mOuterSquarePlayCooperation.squarePlay(dataItem, positionedCardView, getCategoryIdForStatistics(), AbsSquarePlayFragmentV2.this);
            }
        }

        @Override
        protected void onCardViewClick(CardItem cardItem, PositionedCardView positionedCardView) {
            // stopPlay(1) keeps the friend video running. stopPlay resets the index to -1, and the
            // next line then records the clicked card. The view is cast, so this handler expects a
            // KgSquareFriendCardItemImpl.
            if (PlayerExtrasBusiness.isNotCached() && com.daldevik.miniplayer.MiniPlayerManager.getInstance().isShowing()) {
                com.daldevik.miniplayer.MiniPlayerManager.getInstance().close();
            }
            stopPlay(1);
            mCurrentPlayIndex = mCardAdapter.getItems().indexOf(cardItem);
            mKgSquareFriendCardItemImpl = (KgSquareFriendCardItemImpl) positionedCardView;
        }

        @Override
        protected void openUserInfo(CardItem dataItem, CardEventItem eventItem) {
            onAutoPlayCancel();
            super.openUserInfo(dataItem, eventItem);
        }

        @Override
        protected void onAutoPlayCancel() {
            if (mOuterSquarePlayCooperation != null) {
                mOuterSquarePlayCooperation.simpleCmd(0);
            }
        }

        @Override
        protected void onCloseAdFromList() {
            if (mOuterSquarePlayCooperation != null) {
                mOuterSquarePlayCooperation.simpleCmd(1);
            }
        }
    }


    @Override
    public void clickToPullDownRefresh(boolean closeReflesh) {
        //ignore
    }


    @Override
    public void setOuterSquarePlayCooperation(OuterSquarePlayCooperation outerSquarePlayCooperation) {
        this.mOuterSquarePlayCooperation = outerSquarePlayCooperation;
    }

    @Override
    public void simpleCmdFromOuterSquare(int cmd) {
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            if (cmd == 3) {
                if (PlayStatusManager.getInstance().getViewStatus() == 1) {
                    if (Logger2.isEnabled()) {
                        Logger2.debug(TAG, "clientShow", "simpleCmdFromOuterSquare PlayViewStatusInListView");
                    }
                    startCalculateClientShow();
                } else {
                    if (Logger2.isEnabled()) {
                        Logger2.debug(TAG, "clientShow", "simpleCmdFromOuterSquare not PlayViewStatusInListView");
                    }
                    stopCalculateClientShow();
                }
            }
        }
    }

    @Override
    public boolean isCanRetry() {
        return true;
    }

    /**
     * 暂停播放
     */
    protected void stopPlay(int type) {
        // Clears the temporary video on the card keyed by the outer player's current video id,
        // resets the index to -1, and tells the outer player to stop. Any type other than 1 also
        // stops the friend video.
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "stopPlay mCurrentPlayIndex = " + mCurrentPlayIndex);
        }
        if (mCardAdapter != null) {
            CardItem dataItem = mCardAdapter.findItemByKey(getCurrentPlayVideoId());
            if (Logger2.isEnabled()) {
                Logger2.debug("CardDataItemForMain", "square stop " + dataItem);
            }
            if (dataItem != null) {
                dataItem.setTmpVideo(null);
            }
        }
        mCurrentPlayIndex = -1;
        if (mOuterSquarePlayCooperation != null) {
            mOuterSquarePlayCooperation.stopPlay();
        }
        if (1 != type) {
            stopFriendVideoPlay();
        }
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected boolean isPullModeBoth() {
        return true;
    }

    protected void onRemove() {
        // Posted with zero delay, so it runs on a later pass of the worker queue instead of
        // inline. It finds the playing card's view and rebinds the outer player to it, and does
        // nothing when no view is found.
        mWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CardItem dataItem = mCardAdapter.findItemByKey(getCurrentPlayVideoId());
                PositionedCardView view = AbsSquarePlayFragmentV2.super.findSpecialCardItemView(dataItem);
                if (view != null) {
                    mCurrentPlayIndex = mCardAdapter.getItems().indexOf(dataItem);
                    if (mOuterSquarePlayCooperation != null) {
                        mOuterSquarePlayCooperation.updateSyncView(dataItem, view);
                    }
                }
            }
        }, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "clientShow", "on listView status change " + scrollState);
        }
        // Example: a drag gives TOUCH_SCROLL, and client show is recalculated at once. A following
        // FLING cancels the pending pre-cache and posts nothing. IDLE recalculates client show and
        // schedules pre-caching 1000 ms later, and a new scroll within that second removes it.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            isScrollByUser = true;
        } else if (scrollState == SCROLL_STATE_IDLE) {
            isScrollByUser = false;
        }
        mCurrentListScrollStatus = scrollState;
        mWorkerHandler.removeMessages(MSG_TS_ON_SCROLL_IDLE);
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mWorkerHandler.sendEmptyMessage(MSG_CLIENT_SHOW_ON_SCROLL_IDLE);
            if (scrollState == SCROLL_STATE_IDLE) {
                mWorkerHandler.sendEmptyMessageDelayed(MSG_TS_ON_SCROLL_IDLE, TIME_TS_ON_SCROLL_IDLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (Logger2.isEnabled()) {
            Logger2.debug(TAG, "onScroll ");
        }
        // Subtracting the header rows makes the index match the adapter indexes kept in
        // mCurrentPlayIndex. Example: with 1 header, a first visible row of 3 becomes 2.
        onScrollForFloat(view, firstVisibleItem - baseListView.getHeaderViewsCount(), visibleItemCount, totalItemCount);
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        if (msg.what == MSG_CLIENT_SHOW_ON_SCROLL_IDLE) {
            startCalculateClientShow();
        } else if (msg.what == MSG_TS_ON_SCROLL_IDLE) {
            // Pre-caches the video ids currently on screen, but only when TS caching is enabled.
            if (PlayerExtrasBusiness.isTsCacheEnabled()) {
                List<String> videoIds = super.findCurrentDisplayItemIdsForPreCache();
                PreCacheController.getInstance().preCacheVideos(videoIds);
            }
        } else {
            super.handleMessageImpl(msg);
        }
    }

    @Override
    protected void onRefreshDataFinishForPreCache() {
        // Only an idle list reschedules work after a refresh. Each removeMessages call comes
        // before its send, so neither message is queued twice.
        if (mCurrentListScrollStatus == SCROLL_STATE_IDLE) {
            mWorkerHandler.removeMessages(MSG_TS_ON_SCROLL_IDLE);
            mWorkerHandler.sendEmptyMessageDelayed(MSG_TS_ON_SCROLL_IDLE, TIME_TS_ON_SCROLL_IDLE);
            mWorkerHandler.removeMessages(MSG_CLIENT_SHOW_ON_SCROLL_IDLE);
            mWorkerHandler.sendEmptyMessage(MSG_CLIENT_SHOW_ON_SCROLL_IDLE);
        }
    }

    protected void syncLocation() {
        if (mOuterSquarePlayCooperation != null) {
            mOuterSquarePlayCooperation.syncLocation();
        }
    }

    protected boolean isInPlayStatus() {
        // Returns false when no outer player is set.
        return mOuterSquarePlayCooperation != null && mOuterSquarePlayCooperation.isInPlayStatus();
    }

    protected abstract String getCategoryIdForStatistics();

    private class ClientShowScrollListener implements com.kg.v1.pulltorefresh.view.OnScrollChangeListener {

        @Override
        public void onScrollChanged() {
            // Uses the same condition as onScrollForFloat, so scroll-change events without a list
            // scroll also keep the player aligned.
            if (PlayerExtrasBusiness.isCacheDisabled() && PlayStatusManager.getInstance().getViewStatus() == 1) {
                if (Logger2.isEnabled() ) {
                    Logger2.debug(TAG, "onScrollChange ");
                }
                syncLocation();
            }
        }
    }

    protected String getCurrentPlayVideoId() {
        // Returns null when there is no outer player. stopPlay and onRemove then look up a card
        // with this null key.
        String videoId = null;
        if (mOuterSquarePlayCooperation != null) {
            videoId = mOuterSquarePlayCooperation.getCurrentPlayVideoId();
        }
        return videoId;
    }
}

/*
 * Base list fragment for square-play feeds that owns no player itself. Card play events are
 * forwarded to an injected OuterSquarePlayCooperation, and the fragment tracks which list index is
 * playing so it can stop playback once that row scrolls out of view. Scroll-state changes and
 * refresh completion feed a debounced worker-handler message. One second after the list settles
 * idle, that message asks PreCacheController to pre-cache the visible videos when TS caching is
 * on. When caching is disabled and the play status view is 1, scrolling keeps the floating
 * player's location synced.
 */
package com.kg.v1.index.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.mirovex.v1.model.PageDataModel;
import com.daldevik.miniplayer.MiniPlayerManager;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.precache.PreCacheController;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.ScreenUtils;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.List;

public abstract class AbsSquarePlayForFollowFragmentV2 extends AbsCardFragmentDefaultPullToRefreshForMain implements AbsListView.OnScrollListener, IBasePageFragment, OuterSquareCmdListener, CommandListener {
    private final String TAG = "AbsSquarePlayForFollowFragmentV2";
    /**
     * Last AbsListView scroll state; it starts at 0, which is SCROLL_STATE_IDLE, so a refresh
     * before any scroll can still schedule pre-caching.
     */
    private int mCurrentListScrollStatus = 0;//AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Adapter index of the card being played, or -1 when none; indexOf also yields -1 for a card
     * not in the list, which keeps that meaning.
     */
    private int mCurrentPlayIndex = -1;
    /**
     * 是否处于用户可见状态
     */
    protected boolean mIsVisibleToUser = false;
    protected boolean isForeground = false;
    protected boolean mIsCreated = false;
    protected boolean mIsHidden = false;
    /**
     * Null until the pager adapter injects it and again after the page is destroyed, so each use
     * below is guarded by a null check.
     */
    private OuterSquarePlayCooperation mOuterSquarePlayCooperation;
    private SquareCardEventListener mCardEventListenerSquareImpl;

    /**
     * Turns card clicks into calls on the outer cooperation; each play path first cancels
     * auto-play.
     */
    private class SquareCardEventListener extends CardEventHandler {

        public SquareCardEventListener(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPlay(CardItem ci, CardEventItem event) {
            onAutoPlayCancel();
            //非预加载模式下播放的时候迷你窗口自动关闭。
            if (PlayerExtrasBusiness.isNotCached() && MiniPlayerManager.getInstance().isShowing()) {
                MiniPlayerManager.getInstance().close();
            }

            // Without a cooperation the click does nothing beyond closing the mini player, and
            // mCurrentPlayIndex is left unchanged.
            if (null != mOuterSquarePlayCooperation) {
                mCurrentPlayIndex = ((CardAdapter) mCardAdapter).getItems().indexOf(ci);
                mOuterSquarePlayCooperation.play(ci, event, null, AbsSquarePlayForFollowFragmentV2.this);
            }
        }

        @Override
        protected void onSquarePlay(CardItem ci, PositionedCardView cardView) {
            onAutoPlayCancel();
            //非预加载模式下播放的时候迷你窗口切换播放视频。
            if (PlayerExtrasBusiness.isNotCached() && MiniPlayerManager.getInstance().isShowing()) {
                // In this branch the mini player takes the video, so mCurrentPlayIndex is not
                // updated and scrolling will not stop it.
                MiniPlayerManager.getInstance().playVideo(ci.getVideo());
            } else {
                if (null != mOuterSquarePlayCooperation) {
                    mCurrentPlayIndex = ((CardAdapter) mCardAdapter).getItems().indexOf(ci);
                    mOuterSquarePlayCooperation.squarePlay(ci, cardView, null, AbsSquarePlayForFollowFragmentV2.this);
                }
            }
        }

        @Override
        protected void openUserInfo(CardItem ci, CardEventItem event) {
            onAutoPlayCancel();
            super.openUserInfo(ci, event);
        }

        @Override
        protected void onAutoPlayCancel() {
            if (null != mOuterSquarePlayCooperation) {
                // Sends command 0 to the cooperation; onCloseAdFromList sends 1.
                mOuterSquarePlayCooperation.simpleCmd(0);
            }
        }

        @Override
        protected void onCloseAdFromList() {
            if (null != mOuterSquarePlayCooperation) {
                mOuterSquarePlayCooperation.simpleCmd(1);
            }
        }
    }

    @Override
    protected CardEventListener getCardEventListener() {
        // Built on first request and reused afterwards.
        if (mCardEventListenerSquareImpl == null) {
            mCardEventListenerSquareImpl = new SquareCardEventListener(getActivity());
        }
        return mCardEventListenerSquareImpl;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    public AbsSquarePlayForFollowFragmentV2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreated = true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Subclasses call this once the list view exists; it installs the scroll-change listener only
     * when caching is disabled.
     */
    protected final void onCreateViewForPlayer() {
        initViewForFloat();
    }

    @Override
    public void setOuterSquarePlayCooperation(OuterSquarePlayCooperation outerSquareCooperation) {
        mOuterSquarePlayCooperation = outerSquareCooperation;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        // Hidden pages count as invisible, and showing one again marks it visible.
        mIsVisibleToUser = !hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    protected boolean isPullModeBoth() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    public boolean isCanRetry() {
        return true;
    }

    @Override
    public void clickToPullDownRefresh(boolean autoInto) {

    }

    /**
     * 做预加载延时用的 ms
     */
    private static final int TIME_ON_SCROLL_IDLE = 1 * 1000;
    /**
     * 做预加载视频数据开始
     */
    private static final int MSG_ON_SCROLL_IDLE = 1537;

    @Override
    protected void onRefreshDataFinishForPreCache() {
        if (Logger2.isLogEnabled()) {
            Logger2.debug(TAG, "on refresh data finish");
        }
        // Pre-caching is scheduled here only while the list is idle; otherwise
        // onScrollStateChanged schedules it when scrolling stops.
        if (mCurrentListScrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing any pending message first keeps a single timer, so repeated refreshes push
            // the pre-cache back a full second.
            mWorkerHandler.removeMessages(MSG_ON_SCROLL_IDLE);
            mWorkerHandler.sendEmptyMessageDelayed(MSG_ON_SCROLL_IDLE, TIME_ON_SCROLL_IDLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentListScrollStatus = scrollState;
        // Every scroll-state change cancels the timer and only reaching idle (0) restarts it, so
        // pre-caching fires after the list has stayed idle for 1000 ms.
        mWorkerHandler.removeMessages(MSG_ON_SCROLL_IDLE);
        if (scrollState == 0) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_ON_SCROLL_IDLE, TIME_ON_SCROLL_IDLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Subtracting header rows turns list-view positions into adapter indexes, the same scale
        // as mCurrentPlayIndex.
        onScrollForFloat(view, firstVisibleItem - baseListView.getHeaderViewsCount(), visibleItemCount, totalItemCount);
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        // Only the idle message is handled here; any other message goes to the base handler.
        if (msg.what == MSG_ON_SCROLL_IDLE) {
            onListViewIsIdleStatus();
        } else {
            super.handleMessageImpl(msg);
        }
    }

    private void onListViewIsIdleStatus() {
        if (Logger2.isLogEnabled()) {
            Logger2.debug(TAG, "clientShow", "on listView is idle status");
        }
        if (PlayerExtrasBusiness.isTsCacheEnabled()) {
            // Ids of the cards currently displayed become the pre-cache batch.
            List<String> vids = super.findCurrentDisplayItemIdsForPreCache();
            PreCacheController.getInstance().preCacheVideos(vids);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void simpleCmdFromOuterSquare(int cmd) {

    }

    @Override
    public void safeStopPlay() {
        stopPlay();
        // Unlike plain stopPlay, this also releases keep-screen-on.
        ScreenUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void setPageDataModel(PageDataModel pageDataModel) {
    }

    private void onScrollForFloat(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The played index must lie in [first, first + count). Example: first 2 and count 4 show
        // indexes 2 to 5; index 6 fails because 6 >= 6, and index 1 fails because 1 < 2, so both
        // stop playback, which resets the index to -1 and ends further checks.
        if (mCurrentPlayIndex != -1 && (mCurrentPlayIndex < firstVisibleItem || mCurrentPlayIndex >= (firstVisibleItem + visibleItemCount))) {
            /**
             * 播放位置已经不在手机屏幕中可视，需要停止播放
             */
            safeStopPlay();
        }
        // With caching disabled and view status 1, the floating player is realigned on every
        // scroll callback; ScrollChangeListener does the same on scroll changes.
        if (PlayerExtrasBusiness.isCacheDisabled() && PlayStatusManager.getInstance().getViewStatus() == 1) {
            if (Logger2.isLogEnabled()) {
                Logger2.debug(TAG, "onScrollForFloat ");
            }
            syncLocation();
        }
    }

    protected String getCurrentPlayVideoId() {
        return null != mOuterSquarePlayCooperation ? mOuterSquarePlayCooperation.getCurrentPlayVideoId() : null;
    }

    //停止播放
    protected void stopPlay() {
        if (Logger2.isLogEnabled()) {
            Logger2.debug(TAG, "stopPlay mCurrentPlayIndex = " + mCurrentPlayIndex);
        }
        if (null != mCardAdapter) {
            // The playing card is found by the video id the cooperation reports, not by
            // mCurrentPlayIndex.
            CardItem cardItem = mCardAdapter.findItemByKey(getCurrentPlayVideoId());
            if (Logger2.isLogEnabled()) {
                Logger2.debug("CardDataItemForMain", "square stop " + cardItem);
            }
            if (cardItem != null) {
                cardItem.setTmpVideo(null);
            }
        }
        // Reset here so later scroll callbacks no longer request a stop for the old row.
        mCurrentPlayIndex = -1;
        if (null != mOuterSquarePlayCooperation) {
            mOuterSquarePlayCooperation.stopPlay();
        }
    }

    protected void syncLocation() {
        if (null != mOuterSquarePlayCooperation) {
            mOuterSquarePlayCooperation.syncLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Resuming marks the page visible even if setUserVisibleHint last reported false.
        mIsVisibleToUser = true;
    }

    private void initViewForFloat() {
        if (PlayerExtrasBusiness.isCacheDisabled()) {
            mListView.setOnScrollChangeListener(new ScrollChangeListener());
        }
    }

    @Override
    public void loadData(boolean isRefresh) {

    }

    /**
     * Registered only by initViewForFloat when caching is disabled, and the caching condition is
     * still checked again on each callback.
     */
    private class ScrollChangeListener implements com.kg.v1.pulltorefresh.view.OnScrollChangeListener {
        @Override
        public void onScrollChanged() {
            if (PlayerExtrasBusiness.isCacheDisabled() && PlayStatusManager.getInstance().getViewStatus() == 1) {
                if (Logger2.isLogEnabled()) {
                    Logger2.debug(TAG, "onScrollChange ");
                }
                syncLocation();
            }
        }
    }

}

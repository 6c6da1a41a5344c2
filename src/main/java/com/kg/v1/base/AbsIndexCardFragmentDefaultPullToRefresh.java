/*
 * Base fragment for a pull-to-refresh list of cards. A DataRequest fetches data, and dealWithData
 * parses the raw response with the subclass's parse. The resulting list is posted to
 * mWorkerHandler, and handleMessageImpl passes it to afterDealWithData, which merges it into the
 * CardAdapter or takes the failure path. The shared flags isRefreshData and isLoadMoreData mark a
 * pull-down refresh or a footer load-more in flight; they block a duplicate start and decide
 * whether new items replace or extend the list. onCreateView needs mView already inflated, and
 * helper finders scan the laid-out children to pick cards for auto-play, client-show reporting or
 * pre-caching.
 */
package com.kg.v1.base;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.util.ScreenSize;
import com.download.v1.utils.NetworkUtils;
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.DataRequest;
import com.kg.v1.pulltorefresh.PullToRefreshBase;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.kg.v1.view.Tips;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.briledex.v1.log.Logger2;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsIndexCardFragmentDefaultPullToRefresh extends AbsHandlerFragment implements Unobfuscatable, DataRequest.RequestCooperation, PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnLastItemVisibleListener, Tips.TipCallback {
    private final String TAG = "AbsCardFragmentDefaultPullToRefresh";

    protected View mView;

    protected PullToRefreshListView mListView;

    protected Tips mTips;

    protected DataRequest mDataRequest;

    protected CardAdapter mCardAdapter;

    protected ListView baseListView;

    /**
     * When false, onCreateView skips the first requestData, so setNeedRequest must be called
     * before onCreateView to have any effect.
     */
    private boolean isNeedRequest = true;

    /**
     * True while a footer load is outstanding, and checked by onLastItemVisible so reaching the
     * end twice starts one load only; setNoMoreData(true, ...) leaves it true, which stops further
     * loads.
     */
    protected boolean isLoadMoreData = false;

    private boolean isHomeRecommendPage = false;

    private boolean isHotSpotPage = false;

    /**
     * Set by onPullDownToRefresh and cleared once afterDealWithData or MSG_REFRESH_COMPLETE
     * finishes the refresh; while true, results may replace the list and the list scrolls back to
     * the top.
     */
    protected boolean isRefreshData = false;

    protected boolean canLoadCacheData = false;

    /**
     * Starts at 1 and is incremented before each cache load, so cache pages 2, 3, 4 and 5 are
     * served and the next end-of-list goes to the network; cacheDataAfterDealWith treats 1 as the
     * first fill.
     */
    protected int loadCacheCount = 1;

    protected int cacheDataSize = 0;

    /**
     * Filled by parseTipMsg on hot-spot pages and shown as the no-more-data footer text; an empty
     * value falls back to the default string.
     */
    protected String hotSpotTipMsg = null;

    protected static final int MSG_AFTER_DEAL_WITH_DATA = 9;

    private static final int MSG_REFRESH_COMPLETE = 16;

    /**
     * Raw response kept when parse gives null or no items, and cleared by the next non-empty
     * parse.
     */
    protected String cacheErrorServerData;

    protected static final int MSG_REFRESH_COMPLETE_DELAY_TIME = 0;

    protected static final int MSG_REFRESH_HIDE_TIP_DELAY_TIME = 1500;

    protected static final int MSG_REFRESH_COMPLETE_TIP_DELAY_TIME = 30;

    /** List——footer显示加载更多 */
    private View mFooterRefreshView;

    private TextView mFooterRefreshViewTx;

    /**
     * When true, a refresh on a non-home-recommend page keeps the current items instead of
     * clearing them before addItems.
     */
    private boolean mEnableCanAddToHead = false;

    /**
     * 方法功能，从接口返回数据并解析
     */
    @Override
    public final int dealWithData(String data) {
        // Returns 1 if parse produced at least one item, else 0; the UI update is deferred by
        // posting the list, possibly null, as MSG_AFTER_DEAL_WITH_DATA.
        if (Logger2.isEnabled()) {
            Logger2.log("IndexPullToRefresh", "!isAdded() = " + !isAdded());
        }
        // A detached fragment gets no parse and no message, only the fragmentNotAdded callback.
        if (!isAdded()) {
            fragmentNotAdded();
            return 0;
        }
        if (isHotSpotPage) {
            //数据json的最外面有个tipMsg
            parseTipMsg(data);
        }

        List<CardItem> arrayList = parse(data);

        int result = 1;
        if (arrayList == null || arrayList.isEmpty()) {
            this.cacheErrorServerData = data;// 缓存出错时的数据
            result = 0;
        } else {
            this.cacheErrorServerData = null;
        }

        // The delay is MSG_REFRESH_COMPLETE_DELAY_TIME, 0 ms, so the message is queued at once and
        // afterDealWithData runs when handleMessageImpl handles it.
        Message message = mWorkerHandler.obtainMessage(MSG_AFTER_DEAL_WITH_DATA);
        message.obj = arrayList;
        mWorkerHandler.sendMessageDelayed(message, MSG_REFRESH_COMPLETE_DELAY_TIME);
        return result;

    }

    /**
     * Resets hotSpotTipMsg to "" and replaces it with the top-level "msg" only when "code" equals
     * "A0000"; empty or malformed JSON leaves it "".
     */
    private void parseTipMsg(String data) {
        try {
            hotSpotTipMsg = "";
            if (!TextUtils.isEmpty(data)) {
                JSONObject mObject = new JSONObject(data);
                if (mObject.optString("code").equals("A0000")) {
                    hotSpotTipMsg = mObject.optString("msg");
                    Logger2.log(TAG, "parse hotSpotTipMsg = " + hotSpotTipMsg);
                }
            }
        } catch (JSONException e) {

        }

    }

    /**
     * 处理请求后的数据接口
     */
    private void afterDealWithData(List<CardItem> itemList) {
        // On a hot-spot refresh a null list fails, while a non-null list clears old items only if
        // non-empty and then goes to dealWithDataSuccess even when empty. In every other case only
        // a non-empty list counts as success.
        Logger2.log(TAG, "afterDealWithData isRefreshData = " + isRefreshData);

        if (isHotSpotPage) {
            if (isRefreshData) {
                if (itemList == null) {
                    Logger2.log(TAG, "afterDealWithData null---");
                    onRequestFail(itemList);
                } else {
                    Logger2.log(TAG, "afterDealWithData---" + itemList);
                    if (!itemList.isEmpty()) {
                        // 1.刷新成功，必须删除原来的缓存。
                        mCardAdapter.clearItems();
                    }
                    dealWithDataSuccess(itemList);
                }
            } else {
                if (itemList != null && !itemList.isEmpty()) {
                    dealWithDataSuccess(itemList);
                } else {
                    onRequestFail(itemList);
                }
            }
        } else {
            if (itemList != null && !itemList.isEmpty()) {
                dealWithDataSuccess(itemList);
            } else {
                onRequestFail(itemList);
            }
        }
        // The spinner is ended here whatever the outcome, after the adapter update, so
        // dealWithDataSuccess still sees isRefreshData as true.
        if (isRefreshData) {
            if (itemList == null || itemList.isEmpty()) {
                // No active network gives the no-connection label; otherwise the empty-result
                // label is set.
                if (NetworkUtils.getActiveNetworkInfo(getContext()) == null) {//断网情况
                    mListView.setLastUpdatedLabel(AppContext.getContext().getString(R.string.net_tip_no_connect));
                } else {
                    mListView.setLastUpdatedLabel(AppContext.getContext().getString(R.string.kg_home_tab_main_item_index_refresh_empty_tip));
                }
            }
            mListView.onRefreshComplete();
            isRefreshData = false;
            Logger2.log(TAG, "afterDealWithData onRefreshComplete = ");
        }
    }

    /**
     * 处理请求返回数据为空的情况
     * 
     * @param itemList
     */
    private void onRequestFail(List<CardItem> itemList) {
        // An empty adapter means the first page failed, so a retry or plain tip is shown.
        // onRequestFailEmpty fires only for a non-null empty list, a response that parsed to
        // nothing, not for null.
        if (mCardAdapter.getCount() == 0) {
            if (itemList != null && itemList.isEmpty()) {
                onRequestFailEmpty(mDataRequest.getLastError(), mDataRequest.getResponseData());
            }
            if (isCanRetry()) {
                mTips.showTip(Tips.TipType.Retry, getActivity().getString(R.string.tip_fetch_net_data_fail) + ", " + getString(R.string.tip_click_to_update));

            } else {
                mTips.showTip(Tips.TipType.SimpleTextTip, getActivity().getString(R.string.tip_fetch_net_data_fail));
            }

        } else {//请求下一页数据
            Logger2.log(TAG, "onRequestFail isNoMoreData = " + (itemList != null) + " ,hotSpotTipMsg = " + hotSpotTipMsg);
            // With items already shown this was a load-more: an empty list means the end of data
            // (footer shows the hot-spot message or the default), and null means the load failed.
            if (itemList != null) {
                if (isHotSpotPage) {
                    setNoMoreData(true, hotSpotTipMsg);
                } else {
                    setNoMoreData(true, "");
                }
            } else {
                setLoadMoreDataFail();
            }
        }
    }

    /**
     * Home recommend pages never clear and pass isRefreshData to addItems; other pages clear on
     * refresh unless mEnableCanAddToHead is set or the new list is empty.
     */
    private void dealWithDataSuccess(List<CardItem> itemList) {
        if (isHomeRecommendPage) {
            mCardAdapter.addItems(itemList, isRefreshData);
        } else {
            if (isRefreshData && !mEnableCanAddToHead && !itemList.isEmpty()) {
                // 1.刷新成功，必须删除原来的缓存。
                mCardAdapter.clearItems();
            }
            mCardAdapter.addItems(itemList, isRefreshData);
        }
        if (isRefreshData) {
            // After a refresh the list jumps to the top, and the pre-cache hook runs only when the
            // refresh brought items.
            baseListView.setSelection(0);// ListView 开始滚动的位置...
            if (itemList != null && !itemList.isEmpty()) {
                onRefreshDataFinishForPreCache();
            }
        }

        //处理热点数据为空的情况,如果数据为空，显示retry
        if (AppHelper.isHotSpotRetryEnabled() && itemList.size() <= 0 && isRefreshData && isHotSpotPage && mCardAdapter.getCount() <= 0) {
            // Retry appears only if the feature flag is on and a hot-spot refresh returned nothing
            // into an empty adapter; otherwise any tip is hidden.
            mTips.showTip(Tips.TipType.Retry);
        } else {
            mTips.showTip(Tips.TipType.HideTip);
        }
        // A successful load-more hides the footer and clears isLoadMoreData so the next
        // end-of-list can load again.
        if (isLoadMoreData) {// 加载更多成功
            setPullUpRefreshComplete();
        }
    }

    /**
     * @param id 当前可见item中不和天id相等的
     */
    protected List<PositionedCardView> findCurrentDisplayItemForClientShow(String id) {
        // Scans the laid-out children, whose count is last minus first visible position plus one,
        // and keeps cards whose top edge on screen lies in [downY, upY). A card is skipped only
        // when its video id equals id.
        int firstVisiblePos = baseListView.getFirstVisiblePosition();
        int lastVisiblePos = baseListView.getLastVisiblePosition();
        int itemCount = lastVisiblePos - firstVisiblePos;
        List<PositionedCardView> ids = new ArrayList<PositionedCardView>();
        View child = null;
        int titleBarHeight = (int) getResources().getDimension(R.dimen.kg_pager_sliding_tab_strip_height);

        int[] loc = new int[2];

        // A card may start up to 9/32 of the short side above the tab strip, e.g. short side 1080
        // gives (-9720)/32 = -303, plus the strip height.
        int downY = -ScreenSize.getMinSide() * 9 / 32 + titleBarHeight;

        // With a long side of 1920 this is 1920 - 303 - tab height, so cards starting behind the
        // bottom tab bar or just above it are excluded.
        int upY = ScreenSize.getMaxSide() - ScreenSize.getMinSide() * 9 / 32 - (int) getResources().getDimension(R.dimen.kg_main_tab_height);

        for (int i = 0; i <= itemCount; i++) {
            child = baseListView.getChildAt(i);
            if (child instanceof PositionedCardView) {
                PositionedCardView card = (PositionedCardView) child;
                child.getLocationOnScreen(loc);
                if ((loc[1] >= downY) && (loc[1] < upY)) {

                    // A null id, a non-video card or a card without nested video data is always
                    // kept.
                    if (id == null || !CardType.hasVideo(card.getCardDataItem().getCardType()) || card.getCardDataItem().getVideo() == null || card.getCardDataItem().getVideo().getVideo() == null
                                    || !TextUtils.equals(card.getCardDataItem().getVideo().getVideo().getVideoId(), id)) {
                        ids.add(card);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * 返回从可视区第一个item开始（最多8个）含视频的item的video id
     */
    protected List<String> findCurrentDisplayItemIdsForPreCache() {

        int maxVisibleItemCount = 8;// 屏幕可见放下8个视频

        // Converts the list position to an adapter index by removing header rows, clamped at 0.
        // For example, with one header, visible position 0 or 1 maps to index 0 and position 3 to
        // index 2.
        int firstVisiblePos = Math.max(0, baseListView.getFirstVisiblePosition() - baseListView.getHeaderViewsCount());

        List<String> ids = new ArrayList<String>(maxVisibleItemCount);
        List<CardItem> items = mCardAdapter.getItems();
        int size = items.size();

        // At most 8 adapter positions are scanned, not 8 videos; e.g. from index 2 only indices 2
        // to 9 are checked.
        for (int index = firstVisiblePos; index < size && index - firstVisiblePos < maxVisibleItemCount; index++) {
            CardItem item = items.get(index);

            if (CardType.hasVideo(item.getCardType())) {
                // Video-type cards are read without null checks, so such items must carry both
                // nested video levels.
                ids.add(item.getVideo().getVideo().getVideoId());
            }
        }

        return ids;
    }

    /**
     * 返回特定Item的View对象<br/>
     * 当特定Item在可视平面内才返回View<br/>
     * 
     * @param cardItem 特定item
     * @return 返回null表示不在可视区内
     */
    protected PositionedCardView findSpecialCardItemView(CardItem cardItem) {

        // Matches by reference, not equals, and only among laid-out children, so an off-screen or
        // copied item yields null.
        if (cardItem != null) {
            int firstVisiblePos = baseListView.getFirstVisiblePosition();
            int lastVisiblePos = baseListView.getLastVisiblePosition();
            int itemCount = lastVisiblePos - firstVisiblePos;
            View child = null;
            PositionedCardView card = null;
            for (int i = 0; i <= itemCount; i++) {
                child = baseListView.getChildAt(i);
                if (child instanceof PositionedCardView) {
                    card = (PositionedCardView) child;
                    if (cardItem == card.getCardDataItem()) {
                        return card;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param cardItem 特定item
     */
    protected void findSpecialCardItemViewAndUpdate(CardItem cardItem) {
        PositionedCardView card = findSpecialCardItemView(cardItem);
        if (card != null) {
            // Rebinds the one visible view in place without notifying the adapter, so other rows
            // are not redrawn.
            card.bindCardData(cardItem);
        }
    }

    /**
     * 找到滑动后完全处于可视区域内的Item的View对象<br/>
     * 
     * @return 有可能返回null
     */
    protected PositionedCardView findSpecialCardItemViewForAutoPlay() {
        // Returns the first card, in child order, whose top is no more than 3/16 of the short side
        // above the screen top. For example, short side 1080 gives -3240/16 = -202, so a card
        // scrolled up by 202 px or less still qualifies.
        int firstVisiblePos = baseListView.getFirstVisiblePosition();
        int lastVisiblePos = baseListView.getLastVisiblePosition();
        int itemCount = lastVisiblePos - firstVisiblePos;
        View child = null;
        PositionedCardView card = null;

        int downY = -ScreenSize.getMinSide() * 3 / 16;

        int[] loc = new int[2];

        for (int i = 0; i <= itemCount; i++) {
            child = baseListView.getChildAt(i);
            if (child instanceof PositionedCardView) {
                card = (PositionedCardView) child;
                child.getLocationOnScreen(loc);
                if (loc[1] >= downY) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * 在ListView中找出特定item并移除
     *
     * @param cardItem
     */
    protected void removeDislikeCardItemView(CardItem cardItem) {
        // Changes the adapter's own list in place and removes only the first matching
        // element, then redraws.
        mCardAdapter.getItems().remove(cardItem);
        mCardAdapter.notifyDataSetChanged();
    }

    public void enableToAddHead(boolean enable) {
        // Read by dealWithDataSuccess on refresh of non-home-recommend pages.
        this.mEnableCanAddToHead = enable;
    }

    public void cmd(int cmd, java.lang.Object... args) {

    }

    protected void hideTipTx(boolean isHide) {
    }

    protected CardEventListener getCardEventListener() {
        // Builds a new handler on each call; used for the fallback adapter in onCreateView.
        return new CardEventHandler(getActivity());
    }

    protected abstract boolean isCanRetry();

    /**
     * 子类在这里创建列表的头部View，返回null表示不添加
     */
    protected abstract View createHeaderView();

    /**
     * 在这里完成页面创建所需的各种View初始化操作
     */
    protected final void onCreateView() {

        // Needs mView inflated with the refresh list and tips views. The adapter is attached
        // before the first requestData so results have somewhere to go, and the refresh listeners
        // are attached at the end of this method.
        mListView = (PullToRefreshListView) mView.findViewById(R.id.player_square_widget_refresh_list_view);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        baseListView = mListView.getRefreshableView();

        baseListView.setDivider(null);

        mTips = (Tips) mView.findViewById(R.id.tips);
        if (tipShouldCover()) {
            mTips.setStyle(true);
        }
        mTips.setTipCallback(this);

        // 数据状态 isLoadMoreData true表示加载中;false 表示加载完毕
        isLoadMoreData = false;
        // 下拉刷新模式
        if (isPullModeBoth()) {
            // Only pull-from-start is enabled; loading more comes from onLastItemVisible, not a
            // pull-up gesture.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        View header = createHeaderView();
        if (header != null) {
            // Added before setAdapter, which ListView requires for header views on older platform
            // versions.
            baseListView.addHeaderView(header, null, true);
        }
        if (isCanLoadMore()) {
            mFooterRefreshView = View.inflate(getActivity(), R.layout.widget_refresh_layout_footer, null);

            mFooterRefreshViewTx = (TextView) mFooterRefreshView.findViewById(R.id.refresh_footer_status_tx);
            mFooterRefreshView.setVisibility(View.GONE);

            // The footer is not selectable and stays hidden until a load starts, fails or reaches
            // the end.
            baseListView.addFooterView(mFooterRefreshView, null, false);
            setActive(true);
        } else {

            setActive(false);
        }

        // An existing DataRequest is kept, so one created earlier by requestData or a refresh is
        // reused.
        if (mDataRequest == null) {
            mDataRequest = new DataRequest(this);
        }
        mCardAdapter = createCardAdapter();
        // A subclass may return null from createCardAdapter to get the default adapter with
        // getCardEventListener.
        if (mCardAdapter == null) {
            mCardAdapter = new CardAdapter(getActivity(), getCardEventListener());
        }
        mListView.setAdapter(mCardAdapter);
        if (isNeedRequest) {
            requestData();
        }

        mListView.setOnRefreshListener2(this);
        mListView.setOnLastItemVisibleListener(this);

    }

    /**
     * 提示消息是否覆盖列表显示
     * 
     * @return 默认不覆盖
     */
    protected boolean tipShouldCover() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so no response arrives for a destroyed fragment.
        if (mDataRequest != null) mDataRequest.cancelRequests();
    }

    protected CardAdapter createCardAdapter() {
        return null;
    }

    protected void setNeedRequest(boolean needRequest) {
        isNeedRequest = needRequest;
    }

    protected void setHomeRecommendPage(boolean isHomeRecommendPage) {
        this.isHomeRecommendPage = isHomeRecommendPage;
    }

    protected void setHotSpotPage(boolean isHotSpotPage) {
        this.isHotSpotPage = isHotSpotPage;
    }

    protected final void requestData() {
        if (mDataRequest == null) {
            mDataRequest = new DataRequest(this);
        }
        mDataRequest.loadFirstPage();
    }

    protected abstract List<CardItem> parse(String data);

    protected abstract void onRequestFailEmpty(VolleyError error, String responseData);

    protected abstract boolean isCanLoadMore();

    protected void onLoadMore() {
    }

    /**
     * The argument is ignored and the footer is only hidden if it exists.
     */
    public void setActive(boolean active) {
        if (mFooterRefreshView != null) {
            mFooterRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the footer created in onCreateView, so only pages where isCanLoadMore is true may
     * reach this. Clearing isLoadMoreData lets the next end-of-list retry.
     */
    public void setLoadMoreDataFail() {
        ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.tip_fetch_net_data_fail));
        mListView.setLastUpdatedLabel(getResources().getString(R.string.tip_fetch_net_data_fail));
        isLoadMoreData = false;
        mFooterRefreshViewTx.setText(R.string.tip_fetch_net_data_fail);
        mFooterRefreshView.setVisibility(View.VISIBLE);
    }

    // 列表中加载更多数据完成后调用此方法，隐藏底部加载栏
    public void setPullUpRefreshComplete() {
        isLoadMoreData = false;
        if (!isLoadMoreData) {
            mFooterRefreshView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        if (Logger2.isEnabled()) {
            Logger2.log("IndexPullToRefresh", "handleMessageImpl msg.what = " + msg.what + ",!isAdded() = " + !isAdded());
        }
        // Messages that arrive after the fragment detaches are dropped and reported through
        // fragmentNotAdded.
        if (getActivity() != null && isAdded()) {
            if (msg.what == MSG_AFTER_DEAL_WITH_DATA) {
                Logger2.log("处理hotBase", "-----" + msg.obj);
                afterDealWithData((List<CardItem>) msg.obj);

            } else if (msg.what == MSG_REFRESH_COMPLETE) {
                // Ends the spinner and clears the flag so a new pull-down is accepted.
                mListView.onRefreshComplete();
                isRefreshData = false;
            }
        } else {
            fragmentNotAdded();
        }
    }

    @Override
    public void onRequestJump() {

    }

    @Override
    public void onRequestRetry() {
        // Shows loading, hides any footer message and starts a new request.
        mTips.showTip(Tips.TipType.LoadingTip);
        if (mFooterRefreshView != null) {
            mFooterRefreshView.setVisibility(View.GONE);
        }
        requestData();
    }

    /**
     * 列表滑到底部时加载更多
     */
    @Override
    public void onLastItemVisible() {
        Logger2.log(TAG, "onLastItemVisible isLoadMoreData = " + isLoadMoreData + " ,canLoadCacheData = " + canLoadCacheData);
        // Blocks a new load while one is in flight or after setNoMoreData(true, ...).
        if (!isLoadMoreData) {//正在加载数据，不允许继续加载
            isLoadMoreData = true;
            // Cache pages are served first; for example, counts 1 to 4 each trigger a cache load
            // and become 2 to 5, and at 5 the network is used.
            if (canLoadCacheData && loadCacheCount < 5) {
                loadCacheCount += 1;
                onPullUpToLoadCacheData();
            } else {
                requestData();
            }
            if (Logger2.isEnabled()) {
                Logger2.log(TAG, "canLoadCacheData = " + canLoadCacheData + " ,loadCacheCount = " + loadCacheCount);
            }
            // The footer shows loading for both cache and network loads; cacheDataAfterDealWith or
            // the data path hides it again.
            mFooterRefreshViewTx.setText(R.string.loading);
            mFooterRefreshView.setVisibility(View.VISIBLE);
            onLoadMore();
        }
    }

    protected abstract void onPullUpToLoadCacheData();

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (Logger2.isEnabled()) {
            Logger2.log(TAG, "onPullDownToRefresh is hand pull down isHandPullDownEvent = " + mListView.getCurrentPullDownEventIsHand());
        }

        // The tab event is posted on every pull-down of a home recommend page that is not a
        // hot-spot page, even one ignored by the guard below.
        if (isHomeRecommendPage && !isHotSpotPage) {
            EventBus.getDefault().post(HomeTabTipEvent.INDEX_REFRESH_START);
        }
        if (!isRefreshData) {
            isRefreshData = true;
            // Starting a refresh clears isLoadMoreData, so a pending footer load no longer blocks
            // later end-of-list loads.
            isLoadMoreData = false;
            if (mDataRequest == null) {
                mDataRequest = new DataRequest(this);
            }

            if (mListView.getCurrentPullDownEventIsHand()) {
                onHandPullDownToRefresh();
            }

            // The page is reset to 1 so the refresh fetches from the start.
            mDataRequest.setPage(1);
            requestData();
        }
    }

    protected void onHandPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullDown() {
        hideTipTx(true);
    }

    public void setNoMoreData(boolean isFooter, String noMoreMessage) {
        // Passing true keeps isLoadMoreData true, which stops further end-of-list loads; passing
        // false clears it and leaves the footer unchanged.
        isLoadMoreData = isFooter;
        mListView.setLastUpdatedLabel(getResources().getString(R.string.tip_fetch_net_data_fail));
        if (isFooter) {
            mFooterRefreshViewTx.setText(TextUtils.isEmpty(noMoreMessage) ? getString(R.string.tip_no_more_data) : noMoreMessage);
            mFooterRefreshView.setVisibility(View.VISIBLE);
        }
    }

    protected void resetToInit() {
        mTips.showTip(Tips.TipType.LoadingTip);
        // Requires the footer, so this is only valid on pages that can load more.
        mFooterRefreshView.setVisibility(View.GONE);
        if (mCardAdapter != null) mCardAdapter.clearItems();
        mListView.onRefreshComplete();
        if (mDataRequest != null) mDataRequest.reset();
    }

    protected void onRefreshDataFinishForPreCache() {
    }

    protected abstract boolean isPullModeBoth();

    protected abstract void fragmentNotAdded();

    /**
     * Called with cached items: the first fill (loadCacheCount 1) replaces the list and runs the
     * pre-cache hook, and later fills hide the footer and append.
     */
    public void cacheDataAfterDealWith(List<CardItem> itemList) {
        if (mCardAdapter != null) {
            Logger2.log(TAG, "cacheDataAfterDealWith loadCacheCount = " + loadCacheCount);

            if (loadCacheCount == 1) {
                mCardAdapter.clearItems();
            } else {
                setPullUpRefreshComplete();
            }
            mCardAdapter.addItems(itemList, isRefreshData);
            if (loadCacheCount == 1) {
                onRefreshDataFinishForPreCache();
            }
        }

        if (mTips != null) {
            mTips.showTip(Tips.TipType.HideTip);
        }
    }
}

/*
 * Shows one category's feed as a pull-to-refresh card list that mixes network pages with up to
 * five cached pages per category stored in a local database. loadData posts MSG_REQUEST_DATA to
 * the parent's worker handler. On the first load that message runs CategoryLoadTask on a pool
 * thread, and the task posts the cached JSON back as MSG_GET_CACHE_DATA. The cached cards are
 * shown, and a pull-down refresh starts if the last successful refresh, stored in SettingsManager
 * under the cateId, is more than 15 minutes old. Network responses pass through parse, which saves
 * them to the cache, updates the "last updated" tip and inserts an inner tip card. EventBus
 * handlers, registered in onCreateView and unregistered in onDestroyView, keep the shown cards'
 * like, favorite, comment, follow and dislike state in step with events from elsewhere.
 */
package com.kg.v1.index.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mirovex.event.CollectionChangeEvent;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.cache.model.CateCacheProperties;
import com.mirovex.v1.cache.model.IndexCategoryModel;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.PageDataModel;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.eventbus.BasePageEvent;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.DislikeEvent;
import com.kg.v1.eventbus.EngineerModeEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.eventbus.HomeUpdateEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.index.pager.RefreshInfo;
import com.kg.v1.logic.ClientShowHelper;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.view.Tips;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed page for one category. It relies on inherited state it does not declare: mListView,
 * mCardAdapter, mWorkerHandler, loadCacheCount, cacheDataSize, canLoadCacheData and isRefreshData.
 */
public class BasePageFragmentV2 extends AbsSquarePlayFragmentV2 implements Unobfuscatable {

    private final String TAG = "BasePageFragmentV2";

    /**
     * Message codes that handleMessageImpl handles itself. Any other code falls through to the
     * parent's handler, so a new code must not reuse a value the parent handles.
     */
    private static final int MSG_REFRESH_STOP_PLAY = 4097;
    private static final int MSG_REFRESH_COMPLETE = 4098;
    private static final int MSG_SHOW_REFRESH_TIP = 4099;
    private static final int MSG_HIDE_REFRESH_TIP = 4100;
    private static final int MSG_GET_CACHE_DATA = 4101;
    private static final int MSG_REQUEST_DATA = 4102;
    private static final int MSG_RESUME_REFRESH_DATA = 4103;

    /**
     * Category this page shows, set through setPageDataModel or restored in onActivityCreated.
     * Most methods check it for null, but CategoryLoadTask.run and the empty-adapter branch of
     * MSG_GET_CACHE_DATA read cateId directly, so it must be set before any cache load.
     */
    private PageDataModel pageDataModel;

    /**
     * True while the recommend timer has a scheduled task. startTimer checks it so a second task
     * is not scheduled on top of the first.
     */
    private boolean isRunning;
    private Timer timer;

    private boolean isShowTip = false;
    /**
     * Position of the inner tip card in the latest refreshed batch, or -1 after fragmentNotAdded.
     * Here it is only written and logged.
     */
    private int innerViewTipIndex = -1;
    private boolean isNeedUpdatePullDown = false;

    //update tip message
    private String updateTipMsg = "";
    /**
     * Number of non-ad cards from the last refresh, waiting to be shown by MSG_SHOW_REFRESH_TIP.
     * It is 0 when a refresh returned nothing while cards were already shown, and -1 once nothing
     * is pending.
     */
    private int updateSize = -1;

    /**
     * Stays true until cached or fresh cards have been shown. While it is false, a successful
     * refresh appends a Home_tip_item card after the new cards.
     */
    private boolean isCacheDataEmpty = true;
    /**
     * When true, the next loadData requests data without the 15-minute check. It is set in
     * onCreate, in fragmentNotAdded, and by parse when a result leaves the adapter empty. loadData
     * clears it.
     */
    private boolean fragmentNotAdd = true;
    /**
     * Time of the last successful refresh, read from SettingsManager under the cateId. A missing
     * key reads as 0, so the 15-minute check always passes for a category that has never been
     * refreshed.
     */
    private long lastOutActionTime = 0;
    /**
     * Set by clickToPullDownRefresh(false) when the page is stale. accessBaseFragment consumes it
     * by posting MSG_RESUME_REFRESH_DATA.
     */
    private boolean isResumeAutoRefresh = false;

    /**
     * First card of each cached batch that has been shown. MSG_GET_CACHE_DATA compares new cache
     * batches against these cards to avoid showing the same slot twice.
     */
    private List<CardItem> cacheDataList = new ArrayList<>();

    private static final int MSG_REMOVE_INNER_TIP_VIEW = 4104;

    /**
     * Bundle key under which pageDataModel is parcelled across instance-state saves.
     */
    private String keySavePageModelData = "savePageModelData";

    public BasePageFragmentV2() {
    }

    /**
     * Error text reported by onRequestFailEmpty when a failure comes without a VolleyError. It is
     * never changed in this class.
     */
    private String errorMsg = "unkown";

    @Override
    protected boolean isNeedClientShow() {
        return true;
    }

    /**
     * True when the page became visible before onCreate ran. onCreate then posts the visit event
     * that setUserVisibleHint could not post yet.
     */
    private boolean mIsNeedRequestDataOnCreate = false;

    /**
     * True while a page-start has been reported without a matching page-end. It keeps start and
     * end calls paired when visibility changes and resume/pause both fire.
     */
    private boolean umengToggle = false;

    /**
     * 友盟打开页面
     */
    private void umengPageStart() {
        // Only reports when no start is outstanding. The page name is "square-" plus the title, or
        // just "square-" when no model is set.
        if (umengToggle == false) {
            AnalyticsHelper.onPageStart("square-" + (pageDataModel == null ? "" : pageDataModel.title));
            AnalyticsStub.onPageStart("square-" + (pageDataModel == null ? "" : pageDataModel.title));
        }
        umengToggle = true;
    }

    /**
     * 友盟关闭页面
     */
    private void umengPageEnd() {
        // Only reports an end for a start that is still outstanding, so a repeated pause or hide
        // reports nothing.
        if (umengToggle == true) {
            AnalyticsHelper.onPageEnd("square-" + (pageDataModel == null ? "" : pageDataModel.title));
            AnalyticsStub.onPageEnd("square-" + (pageDataModel == null ? "" : pageDataModel.title));
        }
        umengToggle = false;
    }

    /**
     * Runs both before and after creation. Before onCreate it only records a pending request;
     * after creation it reports the visit and the page start, or the page end when the page is
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "isVisibleToUser = " + visible + "; isCreate = " + mIsCreated + "; pageDataModel.cateId = " + (pageDataModel == null ? null : pageDataModel.cateId));
        }
        // True only for a visible hint that arrives before creation. A later hidden hint that also
        // arrives before creation clears it again.
        mIsNeedRequestDataOnCreate = !mIsCreated && visible;

        if (mIsCreated == true) {
            if (visible) {
                if (pageDataModel != null) {
                    StatisticsManager.getInstance().reportCateListVisit(pageDataModel.cateId);
                }
                umengPageStart();
                EventBus.getDefault().post(new BasePageEvent(BasePageFragmentV2.this, null, pageDataModel, 4096));
            } else {
                umengPageEnd();
            }
        }
    }

    /**
     * Restarts page timing only when the page is visible to the user, then runs any auto-refresh
     * that clickToPullDownRefresh queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "onResume " + mIsVisibleToUser + " ,title = " + (pageDataModel == null ? "empty!!" : pageDataModel.title));
        }
        if (mIsVisibleToUser) {
            umengPageStart();
        }
        accessBaseFragment();
    }

    /**
     * Ends page timing for a visible page. A hidden page had its end reported already by
     * setUserVisibleHint(false).
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "onPause " + mIsVisibleToUser + " ,title = " + (pageDataModel == null ? "empty!!" : pageDataModel.title));
        }
        if (mIsVisibleToUser) {
            umengPageEnd();
        }
    }

    @Override
    protected String getCategoryTitle() {
        return pageDataModel == null ? null : pageDataModel.title;
    }


    /**
     * One map reused for every request. getRequestParams overwrites most keys each time, but a key
     * is never removed once added; "ifComment", for example, stays "1" for later requests.
     */
    private Map<String, String> mRequestParams;
    /**
     * Must run before getRequestParams writes into the map. onCreateView calls it once, when it
     * inflates the view. The page size is fixed at 10 cards.
     */
    private void initParams() {
        mRequestParams = new HashMap<String, String>();
        mRequestParams.put("size", "10");
    }

    /**
     * Marks the fragment as not yet loaded so that the first loadData requests data without the
     * 15-minute check. It also posts the visit event deferred by setUserVisibleHint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClientShowHelper = new ClientShowHelper("1");
        fragmentNotAdd = true;
        if (Logger2.isEnabled()) {
            Logger2.logInfo("IndexPager", "----->BasePageFragment onCreate mIsNeedRequestDataOnCreate = " + mIsNeedRequestDataOnCreate);
        }
        if (mIsNeedRequestDataOnCreate == true) {
            mIsNeedRequestDataOnCreate = false;
            EventBus.getDefault().post(new BasePageEvent(BasePageFragmentV2.this, null, pageDataModel, 4096));
        }
    }

    /**
     * Inflates the view and sets up the list only on the first call. Later calls return the same
     * view, while EventBus registration happens on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger2.isEnabled()) {
            Logger2.logInfo(TAG, "onCreateView savedInstanceState = " + (savedInstanceState == null));
        }
        super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            mView = inflater.inflate(R.layout.kg_float_player_square_fragment, container, false);
            initParams();
            setNeedRequest(false);

            setHomeRecommendPage(true);
            super.onCreateView();

            mListView.setOnScrollListener(this);

            super.onCreateViewForPlayer();
        }
        // Paired with the unregister in onDestroyView. The greenrobot EventBus throws if a
        // subscriber registers twice without unregistering in between.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isPullModeBoth() {
        return true;
    }

    /**
     * Cancels the recommend timer so that no red-point event fires after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getRequestCid() {
        return pageDataModel == null ? null : pageDataModel.cateId;
    }

    @Override
    public boolean isCanRetry() {
        return true;
    }

    /**
     * Runs CategoryLoadTask on a pool thread. Action 1 saves the data as this category's latest
     * page; action 2 reads cache slot loadCacheCount and posts it back as MSG_GET_CACHE_DATA.
     */
    private void doIndexCategoryDataAction(final String data, final int action, final boolean isRefresh) {
        ThreadManager.getInstance().execute(new CategoryLoadTask(data, action, isRefresh));
    }

    //是否可以请求数据
    private boolean canLoadData() {
        if (pageDataModel != null) {
            lastOutActionTime = SettingsManager.getInstance().getLong(pageDataModel.cateId, 0);
        }
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "loadData loadData lastOutActionTime = " + lastOutActionTime + " ,currentTime = " + System.currentTimeMillis());
        }
        if ((System.currentTimeMillis() - lastOutActionTime) > 15 * 60 * 1000) {
            if (Logger2.isEnabled()) {
                Logger2.logDebug(TAG, (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长超过15分钟，触发自动下拉更新操作 ");
            }
            return true;
        } else {
            if (Logger2.isEnabled()) {
                Logger2.logDebug(TAG, (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长未超过15分钟，不触发自动下拉更新 ");
            }
            return false;
        }
    }

    /**
     * Starts an automatic pull-down refresh only when the page is stale. It scrolls to the top
     * first so the refresh header shows. The pending flag is cleared either way.
     */
    private void requestCateData() {
        if (canLoadData()) {
            if (Logger2.isEnabled()) {
                Logger2.logDebug(TAG, " handleMessageImpl " + (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长超过15分钟，触发自动下拉更新操作 ");
            }
            resetListSelectionToFirst();
            mListView.startRefreshing();
            if (pageDataModel != null) {
                StatisticsManager.getInstance().reportRefreshAuto(pageDataModel.cateId);
            }
        }
        isNeedUpdatePullDown = false;
    }

    /**
     * Reads the inner ListView on first use. If both list references are null, nothing happens.
     */
    private void resetListSelectionToFirst() {
        if (baseListView == null && mListView != null) {
            baseListView = (ListView) mListView.getRefreshableView();
        }
        if (Logger2.isEnabled()) {
            Logger2.logInfo("MainActivity", "clickToPullDownRefresh baseListView = " + baseListView + " ,mListView = " + mListView);
        }
        if (baseListView != null) {
            baseListView.setSelection(0);
        }
    }

    /**
     * The first call after creation, or after fragmentNotAdded, always posts MSG_REQUEST_DATA;
     * later calls post it only when the page is stale. The 50 ms delay leaves the handler to do
     * the work, and fragmentNotAdd is cleared afterwards.
     */
    @Override
    public void loadData(boolean activityRecycled) {
        if (Logger2.isEnabled()) {
            Logger2.logInfo(TAG, "loadData fragmentNotAdd = " + fragmentNotAdd + " ,title = " + (pageDataModel == null ? " null" : pageDataModel.title));
        }
        if (activityRecycled) {
            Logger2.logInfo("IndexPager", "Activity 被回收了");
            Logger2.logInfo("IndexPager", "loadData fragmentNotAdd = " + fragmentNotAdd + " ,title = " + (pageDataModel == null ? " null" : pageDataModel.title) + " ,loadCacheCount = " + loadCacheCount);
        }
        if ((fragmentNotAdd || canLoadData())) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_REQUEST_DATA, 50);
        }
        fragmentNotAdd = false;
    }

    /**
     * the fragment not show, but the fragment manager already init the fragment, some work maybe need done when in this state.
     * */
    @Override
    protected void fragmentNotAdded() {
        fragmentNotAdd = true;
        innerViewTipIndex = -1;
        if(cacheDataList != null) {
            if (cacheDataList.isEmpty()) {
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "loadData fragmentNotAdded() 缓存数据为空，将loadCacheCount重置为1 ");
                }
                loadCacheCount = 1;
            }
            if (Logger2.isEnabled()) {
                Logger2.logInfo(TAG, "loadData fragmentNotAdded() = " + fragmentNotAdd + " ,title = " + (pageDataModel == null ? "empty!!" : pageDataModel.title));
            }
        }
    }

    /**
     * With isClickMenu true, it hides the tip, scrolls to the top and refreshes at once. With
     * false, it only queues a refresh when the page is stale and no video is playing. The queued
     * refresh runs right away when AppHelper.isPartnerSdk() is true, and otherwise on the next
     * onResume through accessBaseFragment.
     */
    @Override
    public void clickToPullDownRefresh(boolean isClickMenu) {
        isNeedUpdatePullDown = true;
        if (mListView != null) {
            if (isClickMenu) {
                if (isNeedUpdatePullDown) {
                    hideTipTx(true);
                    resetListSelectionToFirst();
                    mListView.startRefreshing();
                    isNeedUpdatePullDown = false;
                }
            } else {
                if (pageDataModel != null) {
                    lastOutActionTime = SettingsManager.getInstance().getLong(pageDataModel.cateId, 0);
                }
                if (Logger2.isEnabled()) {
                    Logger2.logDebug(TAG, "clickToPullDownRefresh onResume lastOutActionTime = " + lastOutActionTime + " ,currentTime = " + System.currentTimeMillis());
                }
                if ((System.currentTimeMillis() - lastOutActionTime) > 15 * 60 * 1000) {
                    if (Logger2.isEnabled()) {
                        Logger2.logDebug(TAG, "--->onResume " + pageDataModel.title + " 离开时长超过15分钟，触发自动下拉更新操作 ");
                    }
                    // A stale page is left alone while a video is playing.
                    if (isInPlayStatus() == false) {
                        isResumeAutoRefresh = true;
                        if (Logger2.isEnabled()) {
                            Logger2.logDebug(TAG, "是否为NimbusSDK = " + AppHelper.isPartnerSdk());
                        }
                        if (AppHelper.isPartnerSdk()) {
                            accessBaseFragment();
                        }
                        if (pageDataModel != null) {
                            StatisticsManager.getInstance().reportRefreshAuto(pageDataModel.cateId);
                        }
                    } else {
                        if (Logger2.isEnabled()) {
                            Logger2.logDebug(TAG, "--->onResume " + pageDataModel.title + " 处于播放状态，不自动更新");
                        }
                    }
                }
                isNeedUpdatePullDown = false;
            }
        }
    }

    private void smoothScrollTo(final int y) {
    }


    /**
     * Called with each network response. Non-empty results are saved to the cache and reported.
     * Refresh results also update the counters, the stored refresh time, lastUpdateTime, the tip
     * and the inner tip card. Every call posts MSG_REFRESH_COMPLETE and the refresh-page event,
     * and the list is returned to the parent, possibly null.
     */
    @Override
    protected List<CardItem> parse(String jsonData) {
        Logger2.logInfo(TAG, "parse isRefreshData = " + isRefreshData);

        List<CardItem> tempList = CardParser.parseFeedCards(jsonData, 1, -1, getCategoryIdForStatistics());

        //omit empty data
        if (tempList != null && !tempList.isEmpty()) {
            // Passing isRefreshData lets the cache tell a pull-down refresh apart from a load-more
            // page.
            doIndexCategoryDataAction(jsonData, 1, isRefreshData);
            if(pageDataModel != null) {
                StatisticsManager.getInstance().reportCateLoadSuccess(pageDataModel.cateId, mDataRequest != null ? mDataRequest.getRequestUrl() : null);
            }
        }
        if (isRefreshData && tempList != null && !tempList.isEmpty()) {
            // Counted only for category "1". While the count is below 3, getRequestParams sends
            // ifMoment=1. A count of 0, 1 or 2 asks for moments, and after the third successful
            // refresh the count reaches 3 and ifMoment becomes 0.
            if (pageDataModel != null && "1".equals(pageDataModel.cateId)) {
                //记录下拉刷新次数
                int pullDownCount = SettingsManager.getInstance().getInt("kgNewStartPullDownRefresh", 0);
                SettingsManager.getInstance().putInt("kgNewStartPullDownRefresh", pullDownCount + 1);
            }

            // Raised by one per successful refresh, up to 5, which is the highest slot index the
            // cache query in CategoryLoadTask reads.
            if (loadCacheCount < 5) {
                loadCacheCount++;
            }

            if (pageDataModel != null) {
                // canLoadData compares against this stored time, so the next automatic refresh
                // waits another 15 minutes.
                SettingsManager.getInstance().putLong(pageDataModel.cateId, System.currentTimeMillis());
            }

            JSONObject jsonTime = null;
            try {
                // optString returns an empty string for a missing "time" field, so an absent field
                // sets lastUpdateTime to "". The value goes back to the server as the
                // lastUpdateTime request parameter.
                jsonTime = new JSONObject(jsonData);
                String timeTx = jsonTime.optString("time");
                if (timeTx != null && pageDataModel != null) {
                    pageDataModel.lastUpdateTime = timeTx;
                }
            } catch (JSONException e1) {
                // pass
            }

            // Playback is stopped through the handler before the refreshed cards are shown.
            mWorkerHandler.sendEmptyMessage(MSG_REFRESH_STOP_PLAY);

            //ad cards are not counted in the update tip
            int adCount = 0;
            for (CardItem cardItemData : tempList) {
                if (cardItemData.getCardType() == CardType.KgAdFeedback
                        || cardItemData.getCardType() == CardType.KgBfAd) {
                    adCount++;
                }
            }
            // For example, 10 cards of which 2 are KgAdFeedback or KgBfAd give an updateSize of 8.
            updateSize = tempList.size() - adCount;
            // Sets the list's last-updated label right away. MSG_SHOW_REFRESH_TIP sets it again 30
            // ms later.
            showUpdateTip(-1);

            if (Logger2.isEnabled()) {
                Logger2.logInfo(TAG, "isCacheDataEmpty = " + isCacheDataEmpty);
            }
            //如果缓存数据不为空, 插入各消息数据提示item
            if (!isCacheDataEmpty) {
                // The old tip card is removed through the handler so that only the new one remains
                // in the adapter. The new tip goes at the end of this batch, so its index is the
                // batch size before the append; 8 cards give index 8.
                mWorkerHandler.sendEmptyMessage(MSG_REMOVE_INNER_TIP_VIEW);
                innerViewTipIndex = tempList.size();
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "parse isRefreshData innerViewTipIndex = " + innerViewTipIndex);
                }
                CardItem innerTipItem = new CardItem(CardType.Home_tip_item, null);
                RefreshInfo recommendInfo = new RefreshInfo();
                recommendInfo.setTime(System.currentTimeMillis());
                recommendInfo.type = 1;

                innerTipItem.setPageData(recommendInfo);
                tempList.add(innerTipItem);
            }
            // After any successful refresh the page counts as having data, so every later refresh
            // adds a tip card.
            isCacheDataEmpty = false;
            mWorkerHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH_TIP, 30);
        } else {
            // A load-more result, or an empty refresh that leaves the adapter with no cards, lets
            // the next loadData retry without the 15-minute check.
            if (mCardAdapter.getCount() == 0) {
                fragmentNotAdd = true;
            }
        }

        // An empty refresh while cards are shown sets updateSize to 0, which shows the "no new
        // content" text instead of a count.
        if (isRefreshData && tempList != null && tempList.isEmpty() && mCardAdapter.getCount() > 0) {
            updateSize = 0;
            mWorkerHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH_TIP, 30);
        }

        mWorkerHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 0);

        EventBus.getDefault().post(HomeTabTipEvent.RECOMMEND_REFRESH_PAGE);

        // Restarts the 5-minute recommend timer, only for sourceType 0 pages and only while the
        // timer is not disabled.
        if (pageDataModel != null && pageDataModel.sourceType == 0 && !AppHelper.isTimerDisabled()) {
            timerTask(); // 开启推荐页计时器
        }

        // 推荐页统计代码
        StatisticsDeliver.applyCardStatusList(tempList, 1);

        return tempList;
    }

    /**
     * over write method,to handle show inner msg tip view
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleMessageImpl(Message msg) {
        if (msg.what == MSG_REFRESH_STOP_PLAY) {
            safeStopPlay();
        } else if (msg.what == MSG_REFRESH_COMPLETE) {
            EventBus.getDefault().post(HomeTabTipEvent.INDEX_REFRESH_COMPLETE);
        } else if (msg.what == MSG_SHOW_REFRESH_TIP) {
            // The message arrives 30 ms after it was posted, so the fragment may already be
            // detached. updateSize is reset to -1 so a repeated message shows nothing.
            if (isAdded() && updateSize != -1) {
                showUpdateTip(1);
            }
            updateSize = -1;

        } else if (msg.what == MSG_HIDE_REFRESH_TIP) {
            smoothScrollTo(0);
        } else if (msg.what == MSG_GET_CACHE_DATA) {
            // Cached JSON from CategoryLoadTask. It is "" when the slot is missing or empty.
            String cacheData = (String) msg.obj;
            if (TextUtils.isEmpty(cacheData) == true) {
                // An empty slot ends the pull-up spinner and does not start a refresh in this
                // branch.
                isCacheDataEmpty = true;
                setPullUpRefreshComplete();
            } else {
                isCacheDataEmpty = false;
                List<CardItem> list = CardParser.parseFeedCards(cacheData, 1, -1, getCategoryIdForStatistics());
                StatisticsDeliver.applyCardStatusList(list, 1);
                if (list != null && !list.isEmpty()) {
                    if (pageDataModel != null && pageDataModel.sourceType == 0 && !AppHelper.isTimerDisabled()) {
                        timerTask(); // 开启推荐页计时器
                    }

                    //筛选数据，确保cacheDataList中没有相同的数据
                    boolean isContinueAdd = false;
                    // Compares the video ids of every new card against every recorded card. One
                    // shared id marks the whole batch as repeated. Cards without a video, or whose
                    // video info is null, are skipped.
                    if (cacheDataList != null && !cacheDataList.isEmpty()) {
                        for (CardItem cardItemData1 : list) {
                            for (CardItem cardItemData2 : cacheDataList) {
                                if (null!=cardItemData1.getVideo() && null!=cardItemData2.getVideo()) {
                                    VideoInfo videoInfo1 = cardItemData1.getVideo().getVideo();
                                    VideoInfo videoInfo2 = cardItemData2.getVideo().getVideo();
                                    if (videoInfo2 != null && videoInfo1 != null && videoInfo2.getVideoId().equals(videoInfo1.getVideoId())) {
                                        isContinueAdd = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    //如果缓存数据与cacheDataList中的数据不同，则缓存，否则不缓存
                    if (isContinueAdd) {
                        if (Logger2.isEnabled()) {
                            Logger2.logDebug(TAG, " handleMessageImpl " + (pageDataModel == null ? "empty" : pageDataModel.title) + "有相同数据");
                        }
                        setPullUpRefreshComplete();
                    } else {
                        // Only the batch's first card is recorded, so a later batch counts as
                        // repeated when it contains that card's video. The batch then goes to the
                        // parent's cacheDataAfterDealWith.
                        cacheDataList.add(list.get(0));
                        cacheDataAfterDealWith(list);
                    }
                }
                // After a non-empty cache read, a refresh starts if the page is stale.
                requestCateData();
            }
            //缓存模式下，刷新情况，手动删除下拉存在时间，再次选择主页下拉更新时，触发自动下拉更新
            if (mCardAdapter != null && mCardAdapter.getCount() == 0) {
                // Zeroing the stored time makes canLoadData return true, so the following
                // requestCateData refreshes a page that shows no cards.
                SettingsManager.getInstance().putLong(pageDataModel.cateId, 0);
                requestCateData();
            }
        } else if (msg.what == MSG_REQUEST_DATA) {
            // Shows the loading tip only while the list is empty. The cache is read only when
            // loadCacheCount is 1; otherwise this message does nothing else.
            if (mListView != null) {
                if (mCardAdapter != null && mCardAdapter.getCount() == 0) {
                    mTips.showTip(Tips.TipType.LoadingTip);
                }
                if (loadCacheCount == 1) {
                    //第一次直接读缓存
                    doIndexCategoryDataAction("", 2, false);
                }
            }
        } else if (msg.what == MSG_RESUME_REFRESH_DATA) {
            // Posted 200 ms after accessBaseFragment. It refreshes unconditionally, because
            // clickToPullDownRefresh has already checked staleness and playback.
            resetListSelectionToFirst();
            mListView.startRefreshing();
            if(pageDataModel != null) {
                StatisticsManager.getInstance().reportRefreshAuto(pageDataModel.cateId);
            }
        }else if(msg.what == MSG_REMOVE_INNER_TIP_VIEW){
            // Removes every tip card before parse appends the new one.
            mCardAdapter.removeItemsByType(CardType.Home_tip_item);
        }else {
            super.handleMessageImpl(msg);
        }
    }

    @Override
    public String getCategoryIdForStatistics() {
        return pageDataModel == null ? null : pageDataModel.cateId;
    }

    /**
     * Fills the shared map. "type" is "up" for a refresh and "down" for load-more.
     * "lastUpdateTime" is the last "time" field from a refresh, or "" when there is none.
     */
    @Override
    public Map<String, String> getRequestParams() {
        String timeStamp = "";
        if (pageDataModel != null) {
            timeStamp = pageDataModel.lastUpdateTime;
        }
        if (Logger2.isEnabled()) {
            Logger2.logInfo(TAG, "getRequestParams lastUpdateTime = " + timeStamp);
        }
        mRequestParams.put("type", isRefreshData ? "up" : "down");
        mRequestParams.put("lastUpdateTime", timeStamp);
        if (Logger2.isEnabled()) {
            Logger2.logInfo(TAG, "getRequestParams newinstall = " + SettingsManager.getInstance().getBoolean("kgNewInstall", true));
        }
        // The key defaults to true when it is absent, so only the first request after a fresh
        // install sends newinstall=1; the flag is then stored as false.
        if (SettingsManager.getInstance().getBoolean("kgNewInstall", true)) {
            mRequestParams.put("newinstall", "1");
            SettingsManager.getInstance().putBoolean("kgNewInstall", false);
        } else {
            mRequestParams.put("newinstall", "0");
        }
        if(pageDataModel != null) {
            mRequestParams.put("cateId", pageDataModel.cateId);
        }
        if (SettingsManager.getInstance().getInt("kg_feed_comment_show", 0) == 1) {
            mRequestParams.put("ifComment", "1");
        }

        if (pageDataModel != null && "1".equals(pageDataModel.cateId) && SettingsManager.getInstance().getInt("kgNewStartPullDownRefresh", 0) < 3) {
            mRequestParams.put("ifMoment", "1");
            if (Logger2.isEnabled()) {
                Logger2.logInfo(TAG, "getRequestParams pull down count = " + SettingsManager.getInstance().getInt("kgNewStartPullDownRefresh", 0));
            }
        } else {
            mRequestParams.put("ifMoment", "0");
        }
        return mRequestParams;
    }

    // 获取request uri
    @Override
    public String getRequestUri() {
        // Falls back to ApiUrls.defaultUrl when no category has been set.
        return pageDataModel == null ? ApiUrls.defaultUrl : pageDataModel.getUri();
    }

    /**
     * Only reports a statistic; the parent performs the actual load-more.
     */
    @Override
    protected void onLoadMore() {
        if(pageDataModel != null && !TextUtils.isEmpty(pageDataModel.cateId))  {
            StatisticsManager.getInstance().reportRefreshPullUp(pageDataModel.cateId);
        }
    }

    @Override
    protected void onHandPullDownToRefresh() {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "--->onHandPullDownToRefresh 手动下拉更新操作 ");
        }
        if (pageDataModel != null && !TextUtils.isEmpty(pageDataModel.cateId)) {
            StatisticsManager.getInstance().reportRefreshPullDown(pageDataModel.cateId);
        }
        EventBus.getDefault().post(HomeTabTipEvent.INDEX_REFRESH_COMPLETE_BY_HAND);
    }

    /**
     * Event id 256 only redraws the list from the adapter's current data.
     */
    @Subscribe
    public void onListNotified(EngineerModeEvent event) {
        int eventId = event.getEventId();
        if (eventId == 256) {
            mCardAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "title = " + (pageDataModel == null ? " null" : pageDataModel.title) + " ,event = " + event);
        }
        // The action goes into the cached pages, whoever posted it.
        if (isFirstToCache(event) && !TextUtils.isEmpty(event.getVideoId())) {
            IndexCategoryModel.applyUserAction(event.getVideoId(), null, 3, String.valueOf(event.getOp()));
        }
        // Events with source 2 or 4 change only the cache, not the shown cards. A single id takes
        // precedence over the id list.
        if (event.source != 2 && event.source != 4) {
            if (!TextUtils.isEmpty(event.getVideoId())) {
                updateVideoUpDownView(event.getVideoId(), event.getOp());
            } else if (event.getVideoIds() != null && !event.getVideoIds().isEmpty()) {
                int op = event.getOp();
                for (String videoId : event.getVideoIds()) {
                    updateVideoUpDownView(videoId, op);
                }
            }
        }
    }

    /**
     * Only the visible page handles a dislike. It stops playback if the disliked video is playing,
     * records action 4 in the cache, collapses the card's view and then removes it, and reports
     * the dislike only when the card is in the adapter.
     */
    @Subscribe
    public void DislikeEvent(DislikeEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "event = " + event);
        }
        if (!mIsVisibleToUser) {
            return;
        }

        if (TextUtils.isEmpty(event.getExtraId())) {
            return;
        }

        // 停止播放正在播放的不喜欢的视频
        if (!TextUtils.isEmpty(getCurrentPlayVideoId()) && event.getExtraId().equals(getCurrentPlayVideoId())) {
            stopPlay(0);
        }

        IndexCategoryModel.applyUserAction(event.getExtraId(), null, 4, null);
        final CardItem targetCard = mCardAdapter.findItemByKey(event.getExtraId());
        if (targetCard != null) {
            PositionedCardView targetView = findSpecialCardItemView(targetCard);
            if (targetView != null) {
                smoothScrollTo(targetCard, targetView);
            }

            if(pageDataModel != null) {
                StatisticsManager.getInstance().reportDislikeVideo(pageDataModel.cateId, event.getExtraId(), event.getImpressionId(), event.getContentId());
            }
        }
    }

    /**
     * Scans the moments of every KgSquareFriend card. The result is the last matching card in
     * adapter order, or null when none matches. videoId and each moment's video must be non-null.
     */
    private CardItem findFriendVideoCardItem(String videoId) {
        CardItem item = null;
        if (mCardAdapter != null) {
            List<CardItem> cards = mCardAdapter.getItems();
            if (cards != null) {
                for (CardItem card: cards) {
                    if (card.getCardType() == CardType.KgSquareFriend) {
                        List<Moment> videoList = card.getVideoList();
                        if (videoList != null) {
                            for (Moment videoItem : videoList) {
                                item = (videoId.equals(videoItem.getVideo().getVideoId())) ? card : item;
                            }
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Sends command 3 with the video id and op to the friend card's view. A card that is not on
     * screen gets no update.
     */
    private void updateFriendVideoUpDownView(String videoId, int op) {
        final CardItem targetCard = findFriendVideoCardItem(videoId);
        if (targetCard != null) {
            PositionedCardView targetView = findSpecialCardItemView(targetCard);
            if (targetView != null) {
                targetView.invokeCommand(3, videoId, Integer.valueOf(op));
            }
        }
    }

    /**
     * Applies op to the card's counts: 1 likes, -1 cancels a like, 2 dislikes, -2 cancels a
     * dislike. Counts are strings, so a value that cannot be parsed is left unchanged. Ids not
     * found in the adapter go to the friend-card path, and any other op returns without a redraw.
     */
    private void updateVideoUpDownView(String targetVideoId, int op) {
        CardItem targetCard = mCardAdapter.findItemByKey(targetVideoId);
        if (targetCard == null) {
            updateFriendVideoUpDownView(targetVideoId, op);
        } else {
            // For example, with up "5", down "3" and the current state 2, op 1 gives down "2", up
            // "6" and state 1.
            if (op == 1) {
                VideoInfo videoInfo = targetCard.getVideo().getVideo();
                //down->up
                if (targetCard.getVideo().getRelation().getUpdown() == 2) {
                    String downNum = videoInfo.getDownNum();
                    try {
                        videoInfo.setDownNum(String.valueOf(Integer.parseInt(downNum) - 1));
                    } catch (Exception e) {
                        // pass
                    }
                }
                targetCard.getVideo().getRelation().setUpdown(1);
                String upNum = videoInfo.getUpNum();
                try {
                    videoInfo.setUpNum(String.valueOf(Integer.parseInt(upNum) + 1));
                } catch (Exception e) {
                    // pass
                }
            } else if (op == -1) {
                //cancel up
                targetCard.getVideo().getRelation().setUpdown(0);
                VideoInfo videoInfo = targetCard.getVideo().getVideo();
                String upNum = videoInfo.getUpNum();
                try {
                    int count = Integer.parseInt(upNum) - 1;
                    // Cancelling clamps at 0, so "0" stays "0".
                    videoInfo.setUpNum(String.valueOf(count >= 0 ? count : 0));
                } catch (Exception e) {
                    // pass
                }
            } else if (op == 2) {
                VideoInfo videoInfo = targetCard.getVideo().getVideo();
                //up->down
                if (targetCard.getVideo().getRelation().getUpdown() == 1) {
                    String upNum = videoInfo.getUpNum();
                    try {
                        int count = Integer.parseInt(upNum) - 1;
                        videoInfo.setUpNum(String.valueOf(count >= 0 ? count : 0));
                    } catch (Exception e) {
                        // pass
                    }
                }
                targetCard.getVideo().getRelation().setUpdown(2);
                String downNum = videoInfo.getDownNum();
                try {
                    videoInfo.setDownNum(String.valueOf(Integer.parseInt(downNum) + 1));
                } catch (Exception e) {
                    // pass
                }
            } else if (op == -2) {
                //cancel down
                targetCard.getVideo().getRelation().setUpdown(0);
                VideoInfo videoInfo = targetCard.getVideo().getVideo();
                String downNum = videoInfo.getDownNum();
                try {
                    int count = Integer.parseInt(downNum) - 1;
                    videoInfo.setDownNum(String.valueOf((count < 0 ? 0 : count)));
                } catch (Exception e) {
                    // pass
                }
            } else {
                return;
            }
            findSpecialCardItemViewAndUpdate(targetCard);
        }
    }

    @Subscribe
    public void onFavoriteEvent(CollectionChangeEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "event = " + event);
        }
        if (!TextUtils.isEmpty(event.getVideoId())) {
            if (isFirstToCache(event)) {
                IndexCategoryModel.applyUserAction(event.getVideoId(), null, 1, event.isFavorite() ? "1" : "0");
            }
            updateFavoriteView(event.isFavorite(), event.getVideoId());
        } else if (event.getVideoIds() != null && !event.getVideoIds().isEmpty()) {
            boolean isFavorite = event.isFavorite();
            for (String videoId : event.getVideoIds()) {
                updateFavoriteView(isFavorite, videoId);
            }
        }
    }

    @Subscribe
    public void onDownLoadEvent(VideoDownLoadEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug("playerControlLogic", "onEvent " + event);
        }
        // Only action type 1 is handled, and only for videos inside friend cards.
        if (event.getActionType() == 1) {
            if (event.getDeleteVideoIds() != null) {
                updateDownloadStatus(event.getDeleteVideoIds());
            }
        }
    }

    /**
     * Sends command 4 to each friend card view that contains one of the ids and is on screen. Ids
     * found in no friend card are skipped.
     */
    private void updateDownloadStatus(List<String> videoIds) {
        if (videoIds == null || videoIds.isEmpty()) {
            return;
        }
        for (String videoId: videoIds) {
            CardItem targetCard = findFriendVideoCardItem(videoId);
            if (targetCard == null) {
                continue;
            }

            PositionedCardView targetView = findSpecialCardItemView(targetCard);
            if (targetView != null) {
                targetView.invokeCommand(4, videoId);
            }
        }
    }
    /**
     * 收藏状态更新
     *
     * @param isCollected 是否收藏
     * @param targetVideoId
     */
    private void updateFavoriteView(boolean isCollected, String targetVideoId) {
        CardItem targetCard = mCardAdapter.findItemByKey(targetVideoId);
        if (targetCard != null) {
            int countValue = 0;
            try {
                countValue = Integer.parseInt(targetCard.getVideo().getVideo().getFavoriteNum());
            } catch (Exception e) {
                //pass
            }
            int value = countValue;
            if (isCollected) {
                ++value;
            } else {
                --value;
            }

            targetCard.getVideo().getVideo().setFavoriteNum(String.valueOf(value));
            targetCard.getVideo().getRelation().setFavorite(isCollected);
            findSpecialCardItemViewAndUpdate(targetCard);
        }
    }

    /**
     * An event with no video id but with a new comment bean targets a friend card. That path only
     * sends command 2 to the card's view and writes nothing to the cache. Any other event records
     * action 5 when isFirstToCache allows it and adds one to the card's comment count.
     */
    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "event = " + event);
        }
        boolean isFriendCard = false;
        String targetVideoId = event.getVideoId();
        if (TextUtils.isEmpty(event.getVideoId()) && event.getNewCommentBean() != null) {
            targetVideoId = event.getNewCommentBean().getVideoId();
            isFriendCard = true;
        }

        if (!TextUtils.isEmpty(targetVideoId)) {
            if (isFriendCard) {
                final CardItem targetCard = findFriendVideoCardItem(targetVideoId);
                if (targetCard != null) {
                    PositionedCardView targetView = findSpecialCardItemView(targetCard);
                    if (targetView != null) {
                        targetView.invokeCommand(2, targetVideoId);
                    }
                }
                return;
            }

            if (isFirstToCache(event)) {
                IndexCategoryModel.applyUserAction(targetVideoId, null, 5, null);
            }
            CardItem targetCard = mCardAdapter.findItemByKey(targetVideoId);
            if (targetCard != null) {
                int countValue = 0;
                try {
                    countValue = Integer.parseInt(targetCard.getVideo().getVideo().getCommentNum());
                } catch (Exception e) {
                    //pass
                }
                // For example, a comment count of "12" becomes "13"; a count that cannot be parsed
                // becomes "1".
                int value = countValue + 1;
                targetCard.getVideo().getVideo().setCommentNum(String.valueOf(value));
                findSpecialCardItemViewAndUpdate(targetCard);
            }
        }
    }

    /**
     * Reports only when a category is set. cacheErrorServerData is attached to the report and then
     * cleared, so it is sent with one report only.
     */
    @Override
    protected void onRequestFailEmpty(VolleyError error, String requestTag) {
        if (pageDataModel != null) {
            if (error != null) {
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "onRequestFailEmpty VolleyError = " + error.getMessage());
                }
                StatisticsManager.getInstance().reportLoadDataEmpty(pageDataModel.cateId, buildVolleyError(error), cacheErrorServerData, requestTag);
                cacheErrorServerData = null;
            } else {
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "onRequestFailEmpty errorMsg = " + errorMsg);
                }
                StatisticsManager.getInstance().reportLoadDataEmpty(pageDataModel.cateId, errorMsg, cacheErrorServerData, requestTag);
                cacheErrorServerData = null;
            }
        }
    }

    /**
     * Builds "Type_status_message", for example "ServerError_500_x" for a ServerError with status
     * 500 and message "x". The status and its underscore are left out when there is no network
     * response, a null message appends "null", and an error of none of the listed types gives "".
     */
    private String buildVolleyError(VolleyError error) {
        if (error == null) {
            return "VolleyErrorNull";
        }

        StringBuilder sb = new StringBuilder();

        if (error instanceof ServerError) {
            sb.append("ServerError");
            sb.append("_");
            if (error.networkResponse != null) {
                sb.append(error.networkResponse.statusCode);
                sb.append("_");
            }
            sb.append(error.getMessage());
        } else if (error instanceof AuthFailureError) {
            sb.append("AuthFailureError");
            sb.append("_");
            if (error.networkResponse != null) {
                sb.append(error.networkResponse.statusCode);
                sb.append("_");
            }
            sb.append(error.getMessage());
        } else if (error instanceof NetworkError) {
            sb.append("NetworkError");
            sb.append("_");
            if (error.networkResponse != null) {
                sb.append(error.networkResponse.statusCode);
                sb.append("_");
            }
            sb.append(error.getMessage());
        } else if (error instanceof ParseError) {
            sb.append("ParseError");
            sb.append("_");
            if (error.networkResponse != null) {
                sb.append(error.networkResponse.statusCode);
                sb.append("_");
            }
            sb.append(error.getMessage());
        } else if (error instanceof TimeoutError) {
            sb.append("TimeoutError");
            sb.append("_");
            if (error.networkResponse != null) {
                sb.append(error.networkResponse.statusCode);
                sb.append("_");
            }
            sb.append(error.getMessage());
        }

        return sb.toString();
    }

    @Override
    public void cancelRecommendTimer() {
        cancelTimer();
    }

    /**
     * Restarts the 5-minute countdown. Each call drops the pending task and schedules a new one.
     * It is synchronized so that two callers cannot interleave the cancel and the start.
     */
    private synchronized void timerTask() {
        cancelTimer();
        startTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so startTimer always creates a new Timer.
     */
    private void cancelTimer() {
        if (timer != null && isRunning) {
            timer.cancel();
        }
        isRunning = false;
    }

    /**
     * Schedules a single run after 300000 ms. The event is posted from the Timer's own background
     * thread.
     */
    private void startTimer() {
        if (isRunning == false) {
            isRunning = true;
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    EventBus.getDefault().post(HomeTabTipEvent.SHOW_RECOMMEND_RED_POINT);
                }
            }, 5 * 60 * 1000); // 5分钟
        }
    }

    /**
     * Reads the cache slot selected by loadCacheCount, the same path that the first load uses.
     */
    @Override
    protected void onPullUpToLoadCacheData() {
        doIndexCategoryDataAction("", 2, false);
    }

    //显示更新提示
    private void showUpdateTip(int showType) {
        // For example, an updateSize of 8 formats the refresh string with "8", and 0 selects the
        // empty-result string. With -1 the previous message is kept.
        if (updateSize > 0) {
            updateTipMsg = AppContext.getContext().getString(R.string.kg_home_tab_main_item_index_refresh_tip, "" + updateSize);
        } else if (updateSize == 0) {
            updateTipMsg = AppContext.getContext().getString(R.string.kg_home_tab_main_item_index_refresh_empty_tip);
        }
        mListView.setLastUpdatedLabel(updateTipMsg);
    }

    //保存或加载缓存数据
    private class CategoryLoadTask implements Runnable {

        int action = 0;
        String data;
        boolean isRefresh;

        CategoryLoadTask(final String data, final int action, final boolean isRefresh) {
            this.data = data;
            this.action = action;
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            if (action == 1) {
                IndexCategoryModel.updateTopList(pageDataModel.cateId, data, isRefresh);
            } else if (action == 2) {
                // Counts the filled slots only while cacheDataSize is 0. When no slot has data,
                // the count stays 0 and is repeated on the next read.
                if (cacheDataSize == 0) {
                    if (Logger2.isEnabled()) {
                        Logger2.logInfo(TAG, "updateCategory +++++++ ");
                    }
                    IndexCategoryModel.rebalanceCategories(pageDataModel.cateId);
                    if (Logger2.isEnabled()) {
                        Logger2.logInfo(TAG, "updateCategory ------");
                    }
                    //获取总数据大小
                    List<IndexCategoryModel> dataList = SQLite.select().from(IndexCategoryModel.class)
                            .where(((Property) CateCacheProperties.cateIdColumn).like(pageDataModel.cateId),
                                    CateCacheProperties.cacheIndexColumn.greaterThanOrEq(1),
                                    CateCacheProperties.cacheIndexColumn.lessThanOrEq(5)).orderBy(CateCacheProperties.cacheIndexColumn, false).queryList();
                    // Only slots 1 to 5 whose data is non-empty are counted; 3 filled slots give a
                    // cacheDataSize of 3.
                    for (IndexCategoryModel categoryModel : dataList) {
                        if (!TextUtils.isEmpty(categoryModel.getCateData())) {
                            cacheDataSize++;
                        }
                    }
                    if (cacheDataSize > 0) {
                        canLoadCacheData = true;
                    }
                    if (Logger2.isEnabled()) {
                        Logger2.logInfo(TAG, "canLoadCacheData = " + canLoadCacheData + " ,cacheDataSize = " + cacheDataSize);
                    }
                }
                // Selects the row for this category at slot loadCacheCount. No row leaves cateJson
                // as "".
                IndexCategoryModel categoryModel = SQLite.select()
                        .from(IndexCategoryModel.class)
                        .where(((Property) CateCacheProperties.cateIdColumn).like(pageDataModel.cateId),
                                CateCacheProperties.cacheIndexColumn.eq(loadCacheCount)
                        ).querySingle();
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "loadCacheCount = " + loadCacheCount);
                    Logger2.logInfo(TAG, "categoryModel = " + categoryModel);
                }
                String cateJson = "";
                if (categoryModel != null && !TextUtils.isEmpty(categoryModel.getCateData())) {
                    cateJson = categoryModel.getCateData();
                    if (Logger2.isEnabled()) {
                        Logger2.logInfo(TAG, "cateId = " + categoryModel.getCateId());
                        Logger2.logInfo(TAG, "cateData = " + categoryModel.getCateData());
                    }
                }

                // A message is always sent, with "" when there is no data, so the handler side
                // always runs and can end the spinner.
                Message message = mWorkerHandler.obtainMessage();
                message.what = MSG_GET_CACHE_DATA;
                message.obj = cateJson;
                message.sendToTarget();
                // Loading more cache stops once the slot index reaches the counted size; with 3
                // filled slots, reading slot 3 turns canLoadCacheData off.
                if (loadCacheCount >= cacheDataSize) {
                    canLoadCacheData = false;
                }
                if (Logger2.isEnabled()) {
                    Logger2.logInfo(TAG, "canLoadCacheData = " + canLoadCacheData + " ,cacheDataSize = " + cacheDataSize + " ,loadCacheCount = " + loadCacheCount);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Logger2.isEnabled()) {
            Logger2.logInfo(TAG, "onSaveInstanceState pageDataModel = " + (pageDataModel != null ? pageDataModel.toString() : pageDataModel));
        }
        // Saved here and restored in onActivityCreated. onCreate and onCreateView run before
        // onActivityCreated, so after a recreation the model can still be null during those calls.
        outState.putParcelable(keySavePageModelData, pageDataModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            pageDataModel = savedInstanceState.getParcelable(keySavePageModelData);
            if (Logger2.isEnabled()) {
                Logger2.logInfo(TAG, "savedInstanceState pageDataModel = " + (pageDataModel != null ? pageDataModel.toString() : pageDataModel));
            }
        }
    }

    @Subscribe
    public void onUpdateFollow(UpdateFollow event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "event = " + event);
        }
        String targetUid = event.uid;
        // Only a follow value of 1 counts as following; every other value unfollows.
        final boolean isFollow = (event.follow == 1) ? true : false;
        if (isFirstToCache(event) && !TextUtils.isEmpty(targetUid)) {
            IndexCategoryModel.applyUserAction(null, targetUid, 2, isFollow ? "1" : "0");
        }

        List<CardItem> result = mCardAdapter.getItems();
        CardItem targetCard = null;
        if (result != null) {
            for (CardItem card: result) {
                // Only the first user card whose user id matches is updated. Each user card's
                // video and user must be non-null.
                if (CardType.isUserCard(card.getCardType()) && TextUtils.equals(targetUid, card.getVideo().getUser().getUserId())) {
                    // found
                    targetCard = card;
                    break;
                }
            }
        }

        if (targetCard != null) {
            targetCard.getVideo().getRelation().setFollow(isFollow);
            findSpecialCardItemViewAndUpdate(targetCard);
        }
    }

    @Subscribe
    public void onUpdateAction(HomeUpdateEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "event = " + event);
        }
        int what = event.getEventWhat();
        // Only the visible page reacts. Event 257 refreshes at once, the same way a menu click
        // does, and reports the tip statistic.
        if (!mIsVisibleToUser) {
            return;
        }
        if (what == 257) {
            clickToPullDownRefresh(true);
            if(pageDataModel != null) {
                StatisticsManager.getInstance().reportRefreshLastTip(pageDataModel.cateId);
            }
        }
    }

    /**
     * Shrinks the card's view from its current height to 0 over 300 ms and then removes the card.
     * Below API 11 nothing happens and the card stays.
     */
    private void smoothScrollTo(final CardItem cardItemData, final PositionedCardView cardView) {
        final int viewHeight = cardView.getView().getHeight();
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "viewHeight = " + viewHeight);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            ValueAnimator animator = ValueAnimator.ofInt(viewHeight, 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips updates after the fragment is detached, because the animation can
                    // outlive it.
                    if (isAdded() && Build.VERSION.SDK_INT >= 11) {
                        setDisLikeVisibleHeight(cardView, (Integer) animation.getAnimatedValue());
                        Logger2.logDebug("AbsSquarePlayFragment", "smoothScrollTo ");
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (Logger2.isEnabled()) {
                        Logger2.logDebug(TAG, "onAnimationEnd targetCardDataItem = " + cardItemData);
                    }

                    // 列表数据去除数据项
                    removeDislikeCardItemView(cardItemData);

                    // The height is put back after removal, because ListView recycles item views
                    // and a recycled view would otherwise keep a height of 0.
                    setDisLikeVisibleHeight(cardView, viewHeight);

                    onRemove();
                }
            });
            animator.start();
        }
    }

    /**
     * Negative heights are clamped to 0. The value becomes the view's exact layout height in
     * pixels.
     */
    public void setDisLikeVisibleHeight(PositionedCardView cardView, int disLikeVisibleHeight) {
        if (disLikeVisibleHeight < 0) {
            disLikeVisibleHeight = 0;
        }
        if (Logger2.isEnabled()) {
            Logger2.logDebug(TAG, "setDisLikeVisibleHeight = " + disLikeVisibleHeight);
        }
        ViewGroup.LayoutParams params = cardView.getView().getLayoutParams();
        params.height = disLikeVisibleHeight;
        cardView.getView().setLayoutParams(params);
    }

    private void accessBaseFragment() {
        if (isAdded()) {
        }

        // Consumes the flag set by clickToPullDownRefresh so that the refresh is posted only once,
        // 200 ms later, as MSG_RESUME_REFRESH_DATA.
        if (isResumeAutoRefresh) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_RESUME_REFRESH_DATA, 200);
            isResumeAutoRefresh = false;
        }
    }

    /**
     * Must be called before the first load, because the cache task uses cateId without a check.
     */
    @Override
    public void setPageDataModel(PageDataModel pageDataModel) {
        this.pageDataModel = pageDataModel;
    }
}

/*
 * Drives one hot-spot category feed page inside a pager. It builds the paged request for the
 * category, parses each response into cards, and mirrors each response into a local database cache
 * that pull-up can replay page by page. A per-category timestamp in SettingsManager drives a
 * 15-minute rule. It decides whether showing the page starts an automatic pull-down refresh or
 * only loads the first page. Lifecycle callbacks and loadData post delayed messages to
 * mWorkerHandler, and handleMessageImpl runs the request, cache, tip and stop-play steps, while
 * CategoryDataTask does the database reads and writes through ThreadManager. EventBus
 * subscriptions patch comment, favorite, like and follow changes into the shown cards and into the
 * cache.
 */
package com.kg.v1.hot;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanveto.player.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mirovex.event.CollectionChangeEvent;
import com.mirovex.v1.cache.model.HotSpotModel;
import com.mirovex.v1.cache.model.HotSpotModelProperties;
import com.mirovex.v1.model.PageDataModel;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.BasePageEvent;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.EngineerModeEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.index.base.AbsSquarePlayFragmentV2;
import com.kg.v1.logic.ClientShowHelper;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.view.Tips;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryDataTask and the empty-adapter reset in handleMessageImpl read pageDataModel.cateId
 * without a null check. So setPageDataModel or a restored state must supply a model before cache
 * reads, cache writes or cache replies run.
 */
public class HotBasePageFragment extends AbsSquarePlayFragmentV2 {

    /**
     * Each category has two SettingsManager keys. "hot_" + cateId holds the server's
     * lastUpdateTime string. The bare cateId holds the millisecond time of the last non-empty
     * refresh, which canLoadData compares against.
     */
    private static final String PREFIX = "hot_";
    /**
     * Created in initParams with size "10" and reused for every request. getRequestParams
     * overwrites type, lastUpdateTime and cateId on each call, so onCreateView must have run
     * before the first request.
     */
    private Map<String, String> mRequestParams;
    /**
     * True until loadData has run once, and set again by fragmentNotAdded or by a parse that
     * leaves the adapter empty. While it is true, loadData requests data whatever the 15-minute
     * rule says.
     */
    private boolean fragmentNotAdd = true;
    private PageDataModel pageDataModel;
    /**
     * Last value read from the per-category timestamp key. It is 0 when nothing was stored, which
     * makes the 15-minute check pass.
     */
    private long lastOutActionTime = 0;
    /**
     * Armed by clickToPullDownRefresh(false, ...) and consumed once by accessBaseFragment on the
     * next resume.
     */
    private boolean isResumeAutoRefresh = false;
    /**
     * Card count of the last non-empty refresh; MSG_SHOW_REFRESH_TIP puts it back to -1.
     */
    private int updateSize = -1;
    /**
     * Holds the first card of each cache page that MSG_GET_CACHE_DATA accepted, and serves as the
     * duplicate check for later cache pages. While it is empty, fragmentNotAdded restarts cache
     * reading at index 1.
     */
    private List<CardItem> cacheDataList = new ArrayList<>();
    private boolean isCacheDataEmpty = true;
    /**
     * Bundle key that onSaveInstanceState writes pageDataModel under and onActivityCreated reads
     * it back from.
     */
    private String keySavePageModelData = "savePageModelData";
    /**
     * Reported by onRequestFailEmpty when the failure carries no VolleyError.
     */
    private String errorMsg = "unkown";
    /**
     * Set by setUserVisibleHint when the page becomes visible before onCreate. onCreate then posts
     * the deferred BasePageEvent once and clears it.
     */
    private boolean mIsNeedRequestDataOnCreate = false;
    /**
     * True between a page-start and its page-end, so umengPageStart and umengPageEnd never send
     * two starts or two ends in a row.
     */
    private boolean umengToggle = false;

    /**
     * Message ids handled by handleMessageImpl; any other id goes to the superclass handler.
     */
    private static final int MSG_REFRESH_STOP_PLAY = 0x1001;
    private static final int MSG_REFRESH_COMPLETE = 0x1002;
    private static final int MSG_SHOW_REFRESH_TIP = 0x1003;
    private static final int MSG_HIDE_REFRESH_TIP = 0x1004;
    private static final int MSG_GET_CACHE_DATA = 0x1005;
    private static final int MSG_REQUEST_DATA = 0x1006;
    private static final int MSG_RESUME_REFRESH_DATA = 0x1007;

    private static final String TAG = "HotBasePageFragment";
    @Override
    protected String getCategoryTitle() {
        return pageDataModel==null?null:pageDataModel.title;
    }

    public String getRequestCid(){
        return pageDataModel==null?null:pageDataModel.cateId;
    }

    @Override
    protected boolean isNeedClientShow(){
        return false;
    }

    /**
     * Pull-up only sends a statistic here, and only when a category id is known.
     */
    @Override
    protected void onLoadMore() {
        if(pageDataModel!=null && !TextUtils.isEmpty(pageDataModel.cateId)){
            StatisticsManager.getInstance().reportRefreshPullUp(pageDataModel.cateId);
        }
    }

    public void setPageDataModel(PageDataModel pageDataModel) {
        this.pageDataModel = pageDataModel;
    }

    public String getCategoryIdForStatistics(){
        return pageDataModel==null?null:pageDataModel.cateId;
    }

    public boolean isCanRetry() {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        fragmentNotAdd = true;
        // isNeedClientShow returns false in this class, so no ClientShowHelper is created unless a
        // subclass overrides it.
        if (isNeedClientShow()) {
            mClientShowHelper = new ClientShowHelper("11");
        }
        if (Logger2.isDebug()) {
            Logger2.debug("IndexPager","----->BasePageFragment onCreate mIsNeedRequestDataOnCreate = "+mIsNeedRequestDataOnCreate);
        }
        // Posts the same BasePageEvent (id 4098) that setUserVisibleHint posts for a page shown
        // after creation. Clearing the flag first keeps it to one post per deferred visibility.
        if(mIsNeedRequestDataOnCreate){
            mIsNeedRequestDataOnCreate = false;
            EventBus.getDefault().post(new BasePageEvent(null,this,pageDataModel, 4098));
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup,
                             Bundle paramBundle) {
        if (Logger2.isDebug()) {
            Logger2.debug(TAG,"onCreateView savedInstanceState = "+(paramBundle == null));
        }
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);

        // When mView is already set, inflation, request setup and player setup are skipped and the
        // existing view tree is returned.
        if (mView == null) {
            mView = paramLayoutInflater.inflate(R.layout.kg_float_player_square_fragment, paramViewGroup, false);
            // Must come before any request, because getRequestParams writes into the map created
            // here.
            initParams();
            setNeedRequest(false);
            setHomeRecommendPage(true);
            setHotSpotPage(true);
            super.onCreateView();
            mListView.setOnScrollListener(this);
            super.onCreateViewForPlayer();
        }
        // Runs on every onCreateView and is undone in onDestroyView. Greenrobot EventBus throws
        // when an object registers twice, so these two calls must stay paired.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "onResume " + mIsVisibleToUser+" ,title = "+(pageDataModel == null?"empty!!":pageDataModel.title));
        }
        if(mIsVisibleToUser){
            umengPageStart();
        }
        accessBaseFragment();
    }

    /**
     * Stops a refresh spinner still running from before the pause and clears isRefreshData, so the
     * next request is not sent as "up". A pending auto refresh is then scheduled 200 ms later, and
     * the flag is cleared so it fires once.
     */
    private void accessBaseFragment() {
        if (isAdded() && mListView != null && mListView.isRefreshing()) {
            Logger2.debug(TAG, "loadData mListView.isRefreshing() = " + mListView.isRefreshing() );
            mListView.onRefreshComplete();
            isRefreshData = false;
        }
        // Delayed rather than run directly; MSG_RESUME_REFRESH_DATA resets the list to the top,
        // starts the refresh and reports it as automatic.
        if (isResumeAutoRefresh) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_RESUME_REFRESH_DATA, 200);
            isResumeAutoRefresh = false;
        }
    }

    private void initParams() {
        mRequestParams = new HashMap<String, String>();
        mRequestParams.put("size", "10");
    }


    /**
     * Example: refreshing a category whose model has no lastUpdateTime but has "T" saved under
     * "hot_" + cateId sends size "10", type "up", lastUpdateTime "T" and that cateId. With no
     * model, lastUpdateTime is "" and no cateId is written.
     */
    @Override
    public Map<String, String> getRequestParams() {
        String lastUpdateTime = "";
        if (pageDataModel != null) {
            lastUpdateTime = pageDataModel.lastUpdateTime;
            if (TextUtils.isEmpty(lastUpdateTime)) {
                // 取本地保存的值
                lastUpdateTime = SettingsManager.getInstance().getString(PREFIX + pageDataModel.cateId, "");
            }
        }
        if (Logger2.isDebug()) {
            Logger2.debug(TAG,"getRequestParams lastUpdateTime = "+lastUpdateTime);
        }
        // isRefreshData picks the direction: "up" for a pull-down refresh, "down" for loading
        // more.
        mRequestParams.put("type", isRefreshData ? "up" : "down");
        mRequestParams.put("lastUpdateTime", lastUpdateTime );
        if (pageDataModel != null) {
            mRequestParams.put("cateId", pageDataModel.cateId);
        }
        return mRequestParams;
    }


    @Override
    public String getRequestUri() {
        // DEFAULT_PAGE_URI is used only while no category model is set.
        return pageDataModel == null ? ApiUrls.DEFAULT_PAGE_URI : pageDataModel.getUri();
    }

    public void cancelRecommendTimer() {
    }

    @Override
    protected boolean isPullModeBoth() {
        return true;
    }

    /**
     * Makes the next loadData request data unconditionally. When nothing has been taken from the
     * cache yet, it also points cache reading back at page 1, so MSG_REQUEST_DATA starts a cache
     * read.
     */
    @Override
    protected void fragmentNotAdded() {
        fragmentNotAdd = true;
        if (cacheDataList != null && cacheDataList.isEmpty()) {
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "loadData fragmentNotAdded() 缓存数据为空，将loadCacheCount重置为1 ");
            }
            loadCacheCount = 1;
        }
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "loadData fragmentNotAdded() = " + fragmentNotAdd + " ,title = " + (pageDataModel == null ? "empty!!" : pageDataModel.title));
        }
    }

    /**
     * Runs for a refresh the user pulled by hand: counts it for the category, then posts
     * INDEX_REFRESH_COMPLETE_BY_HAND.
     */
    @Override
    protected void onHandPullDownToRefresh() {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "--->onHandPullDownToRefresh 手动下拉更新操作 ");
        }

        if(pageDataModel!=null && !TextUtils.isEmpty(pageDataModel.cateId)){
            StatisticsManager.getInstance().reportRefreshPullDown(pageDataModel.cateId);
        }
        EventBus.getDefault().post(HomeTabTipEvent.INDEX_REFRESH_COMPLETE_BY_HAND);
    }
    /**
     * With paramBoolean true, the list jumps to the top and refreshes at once if is15MOk is passed
     * in or canLoadData finds 15 minutes have passed; otherwise nothing happens. With false, it
     * only arms isResumeAutoRefresh when 15 minutes have passed, leaving the refresh to the next
     * onResume. Nothing at all happens before mListView exists.
     */
    public void clickToPullDownRefresh(boolean paramBoolean, boolean is15MOk) {
        if (mListView != null) {
            if (paramBoolean) {
                if (Logger2.isDebug()) {
                    Logger2.info(TAG, "clickToPullDownRefresh isTimeOk =" + is15MOk);
                }
                if (!is15MOk) {
                    is15MOk = canLoadData();
                    if (Logger2.isDebug()) {
                        Logger2.info(TAG, "clickToPullDownRefresh canLoadData isTimeOk =" + is15MOk);
                    }
                }
                if (is15MOk) {
                    hideTipTx(true);
                    resetListSelectionToFirst();
                    mListView.setRefreshing();
                }
            } else {
                // Reads the stored timestamp directly instead of calling canLoadData, but applies
                // the same 900000 ms threshold.
                if (pageDataModel != null) {
                    lastOutActionTime = SettingsManager.getInstance().getLong(pageDataModel.cateId, 0L);
                }
                if (Logger2.isDebug()) {
                    Logger2.info(TAG, "clickToPullDownRefresh onResume lastOutActionTime = " + lastOutActionTime + " ,currentTime = " + System.currentTimeMillis());
                }
                //超过15分钟的离开时间
                if (System.currentTimeMillis() - lastOutActionTime > 15 * 60 * 1000) {
                    if (Logger2.isDebug()) {
                        Logger2.info(TAG, "--->onResume " + (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长超过15分钟，触发自动下拉更新操作 ");
                    }
                    isResumeAutoRefresh = true;
                }

            }
        }
    }

    /**
     * cacheErrorServerData goes out with the report and is then cleared, so a later report does
     * not carry it again.
     */
    protected void onRequestFailEmpty(VolleyError paramVolleyError, String paramString) {
        if (pageDataModel != null) {
            if (paramVolleyError != null) {
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG,"onRequestFailEmpty VolleyError = "+paramVolleyError.getMessage());
                }
                StatisticsManager.getInstance().reportLoadDataEmpty(pageDataModel.cateId, buildVolleyError(paramVolleyError), cacheErrorServerData, paramString);
                cacheErrorServerData = null;
            } else {
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG,"onRequestFailEmpty errorMsg = "+errorMsg);
                }
                StatisticsManager.getInstance().reportLoadDataEmpty(pageDataModel.cateId, errorMsg, cacheErrorServerData, paramString);
                cacheErrorServerData = null;
            }
        }
    }

    /**
     * The format is the type name, "_", the HTTP status and "_" when a response exists, then the
     * message. For example, a ServerError with status 500 and a null message gives
     * "ServerError_500_null", since StringBuilder appends null as "null". Checks run in the listed
     * order, and an error of none of these types gives "".
     */
    private String buildVolleyError(VolleyError paramVolleyError) {
        if (paramVolleyError == null)
            return "VolleyErrorNull";

        StringBuilder localStringBuilder = new StringBuilder();
        if ((paramVolleyError instanceof ServerError)) {
            localStringBuilder.append("ServerError");
            localStringBuilder.append("_");
            if (paramVolleyError.networkResponse != null) {
                localStringBuilder.append(paramVolleyError.networkResponse.statusCode);
                localStringBuilder.append("_");
            }
            localStringBuilder.append(paramVolleyError.getMessage());
        } else if ((paramVolleyError instanceof AuthFailureError)) {
            localStringBuilder.append("AuthFailureError");
            localStringBuilder.append("_");
            if (paramVolleyError.networkResponse != null) {
                localStringBuilder.append(paramVolleyError.networkResponse.statusCode);
                localStringBuilder.append("_");
            }
            localStringBuilder.append(paramVolleyError.getMessage());
        } else if ((paramVolleyError instanceof NetworkError)) {
            localStringBuilder.append("NetworkError");
            localStringBuilder.append("_");
            if (paramVolleyError.networkResponse != null) {
                localStringBuilder.append(paramVolleyError.networkResponse.statusCode);
                localStringBuilder.append("_");
            }
            localStringBuilder.append(paramVolleyError.getMessage());
        } else if ((paramVolleyError instanceof ParseError)) {
            localStringBuilder.append("ParseError");
            localStringBuilder.append("_");
            if (paramVolleyError.networkResponse != null) {
                localStringBuilder.append(paramVolleyError.networkResponse.statusCode);
                localStringBuilder.append("_");
            }
            localStringBuilder.append(paramVolleyError.getMessage());
        } else if ((paramVolleyError instanceof TimeoutError)) {
            localStringBuilder.append("TimeoutError");
            localStringBuilder.append("_");
            if (paramVolleyError.networkResponse != null) {
                localStringBuilder.append(paramVolleyError.networkResponse.statusCode);
                localStringBuilder.append("_");
            }
            localStringBuilder.append(paramVolleyError.getMessage());
        }
        return localStringBuilder.toString();
    }

    /**
     * isVisible only adds logging. A request is sent 250 ms later on the first call or after 15
     * minutes. fragmentNotAdd is then cleared, so further calls within the window do nothing.
     */
    @Override
    public void loadData(boolean isVisible) {
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "loadData fragmentNotAdd = " + fragmentNotAdd+" ,title = "+(pageDataModel == null?" null":pageDataModel.title));
        }
        if (isVisible) {
            Logger2.debug("IndexPager", "Activity 被回收了");
            Logger2.debug("IndexPager", "loadData fragmentNotAdd = " + fragmentNotAdd+" ,title = "+(pageDataModel == null?" null":pageDataModel.title) + " ,loadCacheCount = "+loadCacheCount);
        }
        if ((fragmentNotAdd) || (canLoadData())) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_REQUEST_DATA, 250);
        }
        fragmentNotAdd = false;
    }

    /**
     * Compares the current time with the timestamp parse stores after each non-empty refresh, and
     * updates lastOutActionTime as a side effect. Example: stored S and now S + 600000 ms is not
     * above 900000 (15 × 60 × 1000), so it returns false. Now S + 960000 returns true, and a
     * never-stored 0 also returns true.
     */
    private boolean canLoadData() {
        if (pageDataModel != null) {
            lastOutActionTime = SettingsManager.getInstance().getLong(pageDataModel.cateId, 0L);
        }
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "loadData loadData lastOutActionTime = " + lastOutActionTime + " ,currentTime = " + System.currentTimeMillis());
        }
        //超过15分钟的离开时间
        if (System.currentTimeMillis() - lastOutActionTime > 15*60*1000) {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长超过15分钟，触发自动下拉更新操作 ");
            }
            return true;
        } else {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, (pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长未超过15分钟，不触发自动下拉更新 ");
            }
            return false;
        }
    }

    /**
     * Hands a CategoryDataTask to ThreadManager.execute. Type 1 saves paramString for the
     * category, and type 2 reads the cache page at loadCacheCount and ignores paramString.
     */
    private void doIndexCategoryDataAction(final String paramString, final int type, final boolean isRefresh) {
        ThreadManager.getInstance().execute(new CategoryDataTask(paramString, type, isRefresh));
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * Pull-up reads the next cached page through CategoryDataTask; the result comes back as
     * MSG_GET_CACHE_DATA.
     */
    @Override
    protected void onPullUpToLoadCacheData() {
        doIndexCategoryDataAction("", 2, false);
    }

    @Override
    protected void handleMessageImpl(Message paramMessage) {
        // MSG_REFRESH_STOP_PLAY is sent by parse after a non-empty refresh.
        if (paramMessage.what == MSG_REFRESH_STOP_PLAY) {
            safeStopPlay();
        } else if (paramMessage.what == MSG_REFRESH_COMPLETE) {
            EventBus.getDefault().post(HomeTabTipEvent.INDEX_REFRESH_COMPLETE);
        } else if (paramMessage.what == MSG_SHOW_REFRESH_TIP) {
            if (isAdded()) {
                showUpdateTip(1);
            }
            updateSize = -1;
        } else if (paramMessage.what == MSG_HIDE_REFRESH_TIP) {
            smoothScrollTo(0);
        } else if ((paramMessage.what & 0xFFFFFFFF) == MSG_GET_CACHE_DATA) {
            String cacheDataStr = (String) paramMessage.obj;
            if(TextUtils.isEmpty(cacheDataStr)){
                isCacheDataEmpty= true;
                setPullUpRefreshComplete();
            } else {
                isCacheDataEmpty= false;
                List<CardItem> cardItems = CardParser.parseFeedCards(cacheDataStr, 11, -1, getCategoryIdForStatistics());
                StatisticsDeliver.applyCardStatusList(cardItems, 11);
                if (cardItems != null && !cardItems.isEmpty()) {
                    // The scan stops at the first new card whose video id equals one in
                    // cacheDataList; cards without a video or video info are skipped. Example:
                    // cacheDataList holds video A and the page has A and B, so the whole page is
                    // dropped and pull-up is marked complete.
                    boolean isCardExist = false;
                    if(cacheDataList != null && !cacheDataList.isEmpty()){
                        b:for(CardItem cc: cardItems){
                            for(CardItem c: cacheDataList){
                                if(c.getVideo()!=null && cc.getVideo()!=null){
                                    VideoInfo info = c.getVideo().getVideo();
                                    VideoInfo infoNew = cc.getVideo().getVideo();
                                    if(info != null && infoNew != null && info.getVideoId().equals(infoNew.getVideoId())){
                                        isCardExist = true;
                                        break b;
                                    }
                                }
                            }
                        }
                    }
                    // An accepted page adds only its first card to cacheDataList, while all of its
                    // cards go to cacheDataAfterDealWith.
                    if(isCardExist){
                        if (Logger2.isDebug()) {
                            Logger2.info(TAG, " handleMessageImpl "+(pageDataModel == null ? "empty" : pageDataModel.title) + "有相同数据");
                        }
                        setPullUpRefreshComplete();
                    }else{
                        ((List<CardItem>) cacheDataList).add(cardItems.get(0));
                        cacheDataAfterDealWith(cardItems);
                    }

                }
            }
            //缓存无数据时重置该分类的离开时间，重新走接口请求
            if (mCardAdapter != null && mCardAdapter.getCount() == 0) {
                // Zero makes canLoadData true, so requestCateData below starts a pull-down refresh
                // rather than loadFirstPage.
                SettingsManager.getInstance().putLong(pageDataModel.cateId, 0L);
                requestCateData();
            }
        } else if ((paramMessage.what & 0xFFFFFFFF) == MSG_REQUEST_DATA) {
            // The loading tip shows only over an empty list. A cache read starts only when
            // loadCacheCount is 1, and the network path through requestCateData runs in every
            // case.
            if (mListView != null) {
                if (mCardAdapter != null && mCardAdapter.getCount() == 0) {
                    mTips.showTip(Tips.TipType.LoadingTip);
                }
                if (loadCacheCount == 1) {
                    doIndexCategoryDataAction("", 2, false);
                }
                requestCateData();
            }
        } else if ((paramMessage.what & 0xFFFFFFFF) == MSG_RESUME_REFRESH_DATA) {
            // Same steps as the refresh branch of requestCateData, but without the time check,
            // since accessBaseFragment already decided.
            resetListSelectionToFirst();
            mListView.setRefreshing();
            if (pageDataModel != null) {
                StatisticsManager.getInstance().reportRefreshAuto(pageDataModel.cateId);
            }
        } else {
            super.handleMessageImpl(paramMessage);
        }
    }

    /**
     * Used by both MSG_REQUEST_DATA and MSG_GET_CACHE_DATA. After 15 minutes it starts a pull-down
     * refresh from the top, reported as automatic; otherwise mDataRequest.loadFirstPage runs.
     */
    private void requestCateData() {
        if (canLoadData()) {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, " handleMessageImpl "+(pageDataModel == null ? "empty" : pageDataModel.title) + "离开时长超过15分钟，触发自动下拉更新操作 ");
            }
            resetListSelectionToFirst();
            mListView.setRefreshing();
            if (pageDataModel != null) {
                StatisticsManager.getInstance().reportRefreshAuto(pageDataModel.cateId);
            }
        } else {
            mDataRequest.loadFirstPage();
        }
    }

    /**
     * Takes the inner ListView from mListView's refreshable view on first use; nothing happens
     * when neither view exists.
     */
    private void resetListSelectionToFirst() {
        if (baseListView == null && mListView != null) {
            baseListView = (ListView) mListView.getRefreshableView();
        }
        if (Logger2.isDebug()) {
            Logger2.debug("MainActivity", "clickToPullDownRefresh baseListView = " + baseListView + " ,mListView = " + mListView);
        }
        if (baseListView != null) {
            baseListView.setSelection(0);
        }
    }

    /**
     * Gets the raw response body and returns its cards to the base class. A non-empty result is
     * also saved to the cache (type 1) with the current isRefreshData, so both refreshes and
     * loaded-more pages reach the database.
     */
    @Override
    protected List<CardItem> parse(String paramString) {
        Logger2.debug(TAG,"parse isRefreshData = "+isRefreshData);
        showUpdateTip(-1);
        List<CardItem> localList = CardParser.parseFeedCards(paramString, 11, -1, getCategoryIdForStatistics());
        if ((localList != null) && (!localList.isEmpty())) {
            //数据添加到缓存
            doIndexCategoryDataAction(paramString, 1, isRefreshData);
            if (pageDataModel != null) {
                StatisticsManager.getInstance().reportCateLoadSuccess(pageDataModel.cateId, mDataRequest != null ? mDataRequest.getRequestUrl() : null);
            }
        }
        // An empty refresh result still schedules the refresh tip.
        if (isRefreshData && localList!= null && localList.isEmpty()) {
            mWorkerHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH_TIP, 30);
        }

        // Below 1, loadCacheCount is incremented by one (0 becomes 1), so a later MSG_REQUEST_DATA
        // reads cache page 1.
        if ((isRefreshData) && (localList != null) && (!localList.isEmpty())) {
            if(loadCacheCount < 1){
                loadCacheCount ++;
            }
            updateSize = localList.size();
            try {
                // lastUpdateTime is taken only when code is "A0000" and a data object exists. A
                // JSONException is swallowed, which keeps the previous value for the next request.
                JSONObject jSONObject = new JSONObject(paramString);
                if (jSONObject.optString("code").equals("A0000")) {
                    JSONObject jsStrData = jSONObject.optJSONObject("data");
                    if (jsStrData != null) {
                        // optString never returns null, so a missing field gives an empty string.
                        // That is not stored, so the earlier in-memory and saved values are kept.
                        String strLastUpdateTime = jsStrData.optString("lastUpdateTime");
                        if (Logger2.isDebug()) {
                            Logger2.debug(TAG, "parse strLastUpdateTime = " + strLastUpdateTime);
                        }
                        if (!TextUtils.isEmpty(strLastUpdateTime)) {
                            if (pageDataModel != null) {
                                pageDataModel.lastUpdateTime = strLastUpdateTime;
                                SettingsManager.getInstance().putString(PREFIX + pageDataModel.cateId, strLastUpdateTime);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }

            // This timestamp opens the 15-minute window that canLoadData and
            // clickToPullDownRefresh check.
            if (pageDataModel != null) {
                SettingsManager.getInstance().putLong(pageDataModel.cateId, System.currentTimeMillis());
            }
            mWorkerHandler.sendEmptyMessage(MSG_REFRESH_STOP_PLAY);
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "isCacheDataEmpty = "+isCacheDataEmpty);
            }
            isCacheDataEmpty = false;
            mWorkerHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH_TIP, 30);
        } else {
            // Covers load-more results and empty or unparsable refreshes. If the adapter still
            // holds no cards, the next loadData requests again whatever the 15-minute rule says.
            if (mCardAdapter.getCount() == 0) {
                fragmentNotAdd = true;
            }
        }
        // Sent after every parse, whatever its outcome, together with HOT_SPOT_REFRESH_PAGE.
        mWorkerHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 0);
        EventBus.getDefault().post(HomeTabTipEvent.HOT_SPOT_REFRESH_PAGE);
        //统计
        StatisticsDeliver.applyCardStatusList(localList, 11);
        return localList;
    }

    /**
     * Can arrive before onCreate, in which case the flag defers the BasePageEvent to onCreate.
     * Once the fragment is created, becoming visible reports a visit, starts the page and posts
     * the event, while becoming hidden ends the page.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "isVisibleToUser = " + isVisibleToUser + "; isCreate = " + mIsCreated);
        }
        mIsNeedRequestDataOnCreate = !mIsCreated && isVisibleToUser;
        if(mIsCreated){
            if(isVisibleToUser){
                if(pageDataModel!=null){
                    StatisticsManager.getInstance().reportCateListVisit(pageDataModel.cateId);
                }
                umengPageStart();
                EventBus.getDefault().post(new BasePageEvent(null,this,pageDataModel, 4098));
            } else {
                umengPageEnd();
            }
        }
    }

    private void umengPageEnd() {
        if (umengToggle) {
            AnalyticsHelper.onPageEnd("square-" + (pageDataModel == null ? "" : pageDataModel.title));
            AnalyticsStub.onPageEnd("square-" + (pageDataModel == null ? "" : pageDataModel.title));
        }
        umengToggle = false;
    }

    private void umengPageStart() {
        if (!umengToggle) {
            AnalyticsHelper.onPageStart("square-" + (pageDataModel == null ? "" : pageDataModel.title));
            AnalyticsStub.onPageStart("square-" + (pageDataModel == null ? "" : pageDataModel.title));
        }
        umengToggle = true;
    }

    /**
     * Replaces any model set earlier only when a saved state exists; that value was written by
     * onSaveInstanceState under keySavePageModelData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null){
            pageDataModel = savedInstanceState.getParcelable(keySavePageModelData);
            if (Logger2.isDebug()) {
                Logger2.debug(TAG,"savedInstanceState pageDataModel = "+(pageDataModel != null?pageDataModel.toString():pageDataModel));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "onSaveInstanceState pageDataModel = "+(pageDataModel != null?pageDataModel.toString():pageDataModel));
        }
        outState.putParcelable(keySavePageModelData,pageDataModel);
    }

    private void showUpdateTip(int paramInt) {
        mListView.setLastUpdatedLabel(hotSpotTipMsg);
    }

    private void smoothScrollTo(int paramInt) {
    }

    /**
     * The end is sent only while visible, matching the start that onResume sends under the same
     * condition.
     */
    public void onPause() {
        super.onPause();
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "onPause " + mIsVisibleToUser +" ,title = "+(pageDataModel == null?"empty!!":pageDataModel.title));
        }
        if(mIsVisibleToUser){
            umengPageEnd();
        }
    }

    @Subscribe
    public void onListNotified(EngineerModeEvent event) {
        // Id 256 redraws every card; other ids are ignored.
        if (event.getEventId() == 256) {
            mCardAdapter.notifyDataSetChanged();
        }
    }

    //评论后数量+1
    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "event = " + event);
        }
        // The card is looked up by video id. A missing or unparsable count is treated as 0, so the
        // card shows "1", while "7" becomes "8".
        if(!TextUtils.isEmpty(event.getVideoId())){
            CardItem cardItem = mCardAdapter.findItemByKey(event.getVideoId());
            if(cardItem != null){
                int commentNum = 0;
                try {
                    commentNum = Integer.parseInt(cardItem.getVideo().getVideo().getCommentNum());
                } catch (Exception e) {
                }
                cardItem.getVideo().getVideo().setCommentNum(String.valueOf(++commentNum));
                findSpecialCardItemViewAndUpdate(cardItem);
            }
        }
    }
    /**
     * 更新视频是否收藏
     */
    @Subscribe
    public void onFavoriteEvent(CollectionChangeEvent event) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "event = " + event);
        }
        // For a single id, the cache is written only when isFirstToCache accepts the event, and
        // then the card is updated. For a list of ids, only the shown cards change.
        if(!TextUtils.isEmpty(event.getVideoId())){
            if(isFirstToCache(event)){
                HotSpotModel.applyActionToJson(event.getVideoId(), null, 1, event.isFavorite() ? "1" : "0");
            }
            updateFavoriteView(event.isFavorite(),event.getVideoId());
        }else if(event.getVideoIds()!=null && !event.getVideoIds().isEmpty()){
            boolean isFavouite = event.isFavorite();
            for(String videoId :event.getVideoIds()){
                updateFavoriteView(isFavouite,videoId);
            }
        }
    }

    /**
     * Example: count "3" becomes "4" on favorite and "2" on unfavorite, and the relation flag
     * takes isfav. An unparsable count is treated as 0.
     */
    private void updateFavoriteView(boolean isfav , String videoId){
        CardItem cardItem = mCardAdapter.findItemByKey(videoId);
        if(cardItem != null){
            int collect = 0;
            try {
                collect = Integer.parseInt(cardItem.getVideo().getVideo().getFavoriteNum());
            } catch (Exception e) {
            }
            collect += isfav?1:-1;
            cardItem.getVideo().getVideo().setFavoriteNum(String.valueOf(collect));
            cardItem.getVideo().getRelation().setFavorite(isfav);
            findSpecialCardItemViewAndUpdate(cardItem);
        }
    }
    /**
     * 更新视频赞踩
     */
    @Subscribe
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        // Events with source 2 only reach the cache. For a list of ids, the same op is applied to
        // each shown card.
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "event = " + event);
        }
        // The action goes into the cached pages, whoever posted it.
        if(isFirstToCache(event) && !TextUtils.isEmpty(event.getVideoId())){
            HotSpotModel.applyActionToJson(event.getVideoId(), null, 3, String.valueOf(event.getOp()));
        }
        if(event.source != 2){
            if(!TextUtils.isEmpty(event.getVideoId())){
                updateVideoUpDownView(event.getVideoId(),event.getOp());
            }else if(event.getVideoIds()!=null && !event.getVideoIds().isEmpty()){
                int op = event.getOp();
                for(String videoId : event.getVideoIds()){
                    updateVideoUpDownView(videoId,op);
                }
            }
        }
    }

    /**
     * Example: op 1 on a card with updown 2, up "5" and down "3" gives down "2", up "6" and updown
     * 1. Ops -1 and -2 set updown 0 and lower a count, never below 0. An unparsable count stays as
     * it was, and any other op returns without a redraw.
     */
    private void updateVideoUpDownView(String videoId , int op){
        CardItem cardItem = mCardAdapter.findItemByKey(videoId);
        if(cardItem != null ){
            if(op == 1){
                VideoInfo videoInfo = cardItem.getVideo().getVideo();
                if(cardItem.getVideo().getRelation().getUpdown() == 2){
                    String downt = videoInfo.getDownNum();
                    try {
                        videoInfo.setDownNum(String.valueOf(Integer.parseInt(downt) - 1));
                    } catch (Exception e) {
                    }
                }
                cardItem.getVideo().getRelation().setUpdown(1);
                String upt = videoInfo.getUpNum();
                try {
                    videoInfo.setUpNum(String.valueOf(Integer.parseInt(upt) + 1));
                } catch (Exception e) {
                }
            }else if(op == -1){
                cardItem.getVideo().getRelation().setUpdown(0);
                VideoInfo videoInfo = cardItem.getVideo().getVideo();
                String upt = videoInfo.getUpNum();
                try {
                    int up = Integer.parseInt(upt) - 1;
                    videoInfo.setUpNum(String.valueOf(up<0?0:up));
                } catch (Exception e) {
                }
            }else if(op == 2){
                VideoInfo videoInfo = cardItem.getVideo().getVideo();
                if(cardItem.getVideo().getRelation().getUpdown() == 1){
                    String upt = videoInfo.getUpNum();
                    try {
                        int up = Integer.parseInt(upt) - 1;
                        videoInfo.setUpNum(String.valueOf(up<0?0:up));
                    } catch (Exception e) {
                    }
                }
                cardItem.getVideo().getRelation().setUpdown(2);
                String downt = videoInfo.getDownNum();
                try {
                    videoInfo.setDownNum(String.valueOf(Integer.parseInt(downt) + 1));
                } catch (Exception e) {
                }
            }else if(op == -2){
                cardItem.getVideo().getRelation().setUpdown(0);
                VideoInfo videoInfo = cardItem.getVideo().getVideo();
                String downt = videoInfo.getDownNum();
                try {
                    int down = Integer.parseInt(downt) - 1;
                    videoInfo.setDownNum(String.valueOf(down<0?0:down));
                } catch (Exception e) {
                }
            }else{
                //other op
                return;
            }
            findSpecialCardItemViewAndUpdate(cardItem);
        }
    }

    /**
     * follow 1 counts as followed and any other value as not followed. The cache is written when
     * isFirstToCache accepts the event and uid is non-empty. Only the first user card whose user
     * id equals uid is updated, and TextUtils.equals lets a null uid match a null id.
     */
    @Subscribe
    public void onUpdateFollow(UpdateFollow event) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "event = " + event);
        }
        //更新订阅状态
        String author = event.uid;
        boolean follow = event.follow == 1 ? true : false;
        if(isFirstToCache(event) && !TextUtils.isEmpty(author)){
            HotSpotModel.applyActionToJson(null, author, 2, follow ? "1" : "0");
        }


        List<CardItem> plcardList = mCardAdapter.getItems();

        CardItem plcard = null;
        if (plcardList != null) {
            for (CardItem card : plcardList) {
                if (CardType.isUserCard(card.getCardType())) {
                    String vipAccount = card.getVideo().getUser().getUserId();
                    if (TextUtils.equals(author, vipAccount)) {
                        plcard = card;
                        break;
                    }
                }
            }
        }
        if(plcard != null){
            plcard.getVideo().getRelation().setFollow(follow);
            findSpecialCardItemViewAndUpdate(plcard);
        }
    }

    //type 1 保存分类数据到缓存，type 2 从缓存读取下一页数据
    private class CategoryDataTask implements Runnable {
        /**
         * Fields are fixed at construction; run reads the fragment's pageDataModel,
         * loadCacheCount, cacheDataSize and canLoadCacheData when it executes.
         */
        int type = 0;
        String data;
        boolean isRefresh;

        CategoryDataTask(String data, int type, boolean isRefresh) {
            this.data = data;
            this.type = type;
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            if (type == 1) {
                // Stores the raw response JSON under the category, passing on whether it came from
                // a refresh.
                HotSpotModel.saveCategoryData(pageDataModel.cateId, data, isRefresh);
            } else if (type == 2) {
                // Rows are counted only while cacheDataSize is 0, so the count is taken once per
                // reset; the ordering does not affect it. canLoadCacheData is switched on only
                // when rows exist.
                if (cacheDataSize == 0) {
                    List list = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                            .from(HotSpotModel.class)
                            .where(new SQLCondition[]{((Property) HotSpotModelProperties.cateIdProperty).eq((Object) pageDataModel.cateId)})
                            .orderBy(HotSpotModelProperties.cacheIndexProperty, false).queryList();
                    cacheDataSize = list.size();
                    if (cacheDataSize > 0) {
                        canLoadCacheData = true;
                    }
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "canLoadCacheData = " + canLoadCacheData + " ,cacheDataSize = " + cacheDataSize);
                    }
                }
                // Fetches the one row whose cacheIndex equals loadCacheCount; no row or empty JSON
                // sends "".
                HotSpotModel categoryModel = (HotSpotModel) SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                        .from(HotSpotModel.class)
                        .where(((Property) HotSpotModelProperties.cateIdProperty).eq((Object) pageDataModel.cateId),
                                HotSpotModelProperties.cacheIndexProperty.eq(loadCacheCount)).querySingle();
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG, "loadCacheCount = " + loadCacheCount);
                    Logger2.debug(TAG, "categoryModel = " + categoryModel);
                }
                String cateData = "";
                if (categoryModel != null && !TextUtils.isEmpty(categoryModel.getJsonData())) {
                    cateData = categoryModel.getJsonData();
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "cateId = " + categoryModel.getVideoId());
                        Logger2.debug(TAG, "cateData = " + categoryModel.getJsonData());
                    }
                }
                Message message = mWorkerHandler.obtainMessage();
                message.what = MSG_GET_CACHE_DATA;
                message.obj = cateData;
                message.sendToTarget();
                // Example: with 3 cached rows, reading index 3 turns canLoadCacheData off after
                // the last page is sent, while index 2 leaves it as it was.
                if (loadCacheCount >= cacheDataSize) {
                    canLoadCacheData = false;
                }
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG, "canLoadCacheData = " + canLoadCacheData + " ,cacheDataSize = "
                            + cacheDataSize + " ,loadCacheCount = " + loadCacheCount);
                }
            }
        }
    }

}

/*
 * Shows a two-tab hot-spot screen: a pager of HotBasePageFragment pages, two tab labels with a
 * sliding overlay indicator, and a floating player fragment shared by the pages. onCreateView
 * builds the view once, attaches the player, wires the tabs and pager, then requestHotSpotList
 * loads the category list from a stored copy and from the network. A success leads to initPage,
 * which fills the adapter and starts loading the default page. currentSelect is the shared index
 * of the selected page and is changed by tab taps, page selection and refresh-to-first-tab. If a
 * page fragment does not exist yet, its category id is kept and loaded when a matching
 * BasePageEvent reports that page ready.
 */
package com.kg.v1.hot;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.VolleyError;
import com.mirovex.v1.model.PageDataModel;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.BasePageEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.index.base.OuterSquarePlayFragment;
import com.kg.v1.index.view.FixedViewPager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.view.Tips;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotFragment extends AbsMainTabFragment implements View.OnClickListener, Tips.TipCallback,
        CommandListener {
    private static final String TAG = "HotSpotFragment";
    /**
     * Root view, inflated only once so that a later onCreateView on the same instance reuses it
     * and skips setup.
     */
    private View group;
    private Tips mTips;

    private FixedViewPager mViewPager;
    private HotMainPagerAdapter adapter;
    private RelativeLayout tabView;
    private RelativeLayout rlOverlay;
    private int screenWidth;
    /**
     * Number of tab slots the overlay indicator divides the available width into; it must match
     * the two pages.
     */
    private int pageNum = 2;
    /**
     * Width in pixels of one tab slot; it sets both the overlay's width and its translation step
     * in onPageScrolled.
     */
    private int rlOverWidth;
    private TextView tabTodayTx;
    private TextView tabWeekTx;
    /**
     * Two-entry palette: index 0 is the selected-tab text color and index 1 the other, blended by
     * onPageScrolled.
     */
    private int[] colors = {Color.parseColor("#ffffff"), Color.parseColor("#000000")};
    private int endColor1;
    private int endColor2;
    /**
     * Index of the selected page, saved in onSaveInstanceState and used by every forwarding method
     * below.
     */
    private int currentSelect = 0;
    private int DEFAULT_INDEX_PAGE_TAB = 0;// 默认显示首页Page
    private static final int MSG_CATE_SUCCESS = 1;
    private static final int MSG_CATE_FAIL = 2;

    private List<PageDataModel> pageDataList = new ArrayList<>();
    private final String FLOAT_PLAY_FRAGMENT = "float_play_fragment_hot_impl";
    private OuterSquarePlayFragment mOuterSquarePlayFragment;
    /**
     * Set once a stored category list parsed into at least one page, so a later network result
     * will not rebuild pages or show a failure tip.
     */
    private boolean isCacheDataOk = false;
    private String keySaveCurrentSelect = "saveCurrentSelect";
    private String keySavePageModelData = "savePageModelData";
    /**
     * True when the fragment was recreated from saved state; passed to loadData so pages can tell
     * a restore from a first load.
     */
    private boolean isSavedInstanceState = false;
    /**
     * Category id of a page whose fragment did not exist when it had to load; cleared once
     * onBasePagePrepareOk loads it.
     */
    private String mShouldAutoLoadDataPageId;
    private String firstCacheCateId = "";
    private String netRequestFirstCacheCateId = "";
    private long lastOutActionTime = 0;
    private boolean isPauseBack = false;
    private boolean isHiddenBack = false;
    private boolean mIsUserVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger2.isDebug()) {
            Logger2.debug("MainFragment", "onCreateView savedInstanceState = " + savedInstanceState);
        }
        if (savedInstanceState != null) {
            currentSelect = savedInstanceState.getInt(keySaveCurrentSelect, 0);
            isSavedInstanceState = true;
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "onCreateView savedInstanceState currentSelect = " + currentSelect);
            }
        }
        if (group == null) {
            group = (View) inflater.inflate(R.layout.kg_v1_hot, container, false);
            mTips = (Tips) group.findViewById(R.id.main_tips);
            mTips.setTipCallback(this);
            mTips.setStyle(true);
            initFloatPlayFragment();
            init();
            requestHotSpotList();
        }

        EventBus.getDefault().register(this);
        return group;
    }

    private void addHotTodayPage() {
        // Builds a fixed model for the first tab and inserts it at the front of pageDataList,
        // shifting any existing entries; it shares the list URL with the week page and differs
        // only in title, category id and index.
        PageDataModel mPageDataModel = new PageDataModel();
        mPageDataModel.title = "今日必看";
        mPageDataModel.cateId = "1001";
        mPageDataModel.index = 0;
        mPageDataModel.setUrl(ApiUrls.HOT_SPOT_LIST_URL);
        pageDataList.add(0, mPageDataModel);
    }

    private void addHotWeekPage() {
        // Inserts the fixed week-page model at position 1, so pageDataList must already hold at
        // least one entry or the insert throws.
        PageDataModel mPageDataModel = new PageDataModel();
        mPageDataModel.title = "一周热点";
        mPageDataModel.cateId = "1002";
        mPageDataModel.index = 1;
        mPageDataModel.setUrl(ApiUrls.HOT_SPOT_LIST_URL);
        pageDataList.add(1, mPageDataModel);
    }

    private void init() {
        mViewPager = (FixedViewPager) group.findViewById(R.id.main_viewpager);
        tabView = (RelativeLayout) group.findViewById(R.id.main_rl_tabs);
        rlOverlay = (RelativeLayout) group.findViewById(R.id.rl_overlay);
        tabTodayTx = (TextView) group.findViewById(R.id.hot_spot_tab_day_tx);
        tabWeekTx = (TextView) group.findViewById(R.id.hot_spot_tab_week_tx);

        // With only two pages, a limit of 1 keeps both page fragments alive while the other is
        // shown.
        mViewPager.setOffscreenPageLimit(1);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlOverlay.getLayoutParams();
        // Example: if the screen is 1080 px wide and the dimension resolves to 390 px, each slot
        // is (1080 - 390) / 2 = 345 px.
        rlOverWidth = (screenWidth - (int) getResources().getDimension(R.dimen.margin_130)) / pageNum;
        params.width = rlOverWidth;
        rlOverlay.setLayoutParams(params);
        adapter = new HotMainPagerAdapter(getChildFragmentManager());
        // The adapter gets the shared player so that the pages it creates can cooperate with it.
        adapter.setOuterSquarePlayCooperation2(mOuterSquarePlayFragment);

        tabTodayTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected tab refreshes that page and reports the refresh;
                // tapping the other tab stops playback on the current page before switching.
                if (currentSelect == 0) {
                    clickToPullDownRefresh(true, false, true, false);
                    PageDataModel pageDataModel = getCurrentPageData();
                    if (pageDataModel != null) {
                        StatisticsManager.getInstance().reportRefreshHomeTop(pageDataModel.cateId);
                    }
                } else {
                    stopMainFragmentPlay();
                    currentSelect = 0;
                    mViewPager.setCurrentItem(currentSelect);
                    updateTab(currentSelect);
                }
            }
        });
        tabWeekTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelect == 1) {
                    clickToPullDownRefresh(true, false, true, false);
                    PageDataModel pageDataModel = getCurrentPageData();
                    if (pageDataModel != null) {
                        StatisticsManager.getInstance().reportRefreshHomeTop(pageDataModel.cateId);
                    }
                } else {
                    stopMainFragmentPlay();
                    currentSelect = 1;
                    mViewPager.setCurrentItem(currentSelect);
                    updateTab(currentSelect);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The previous page is stopped first, because currentSelect still holds its index
                // until the next line overwrites it.
                Fragment preFragment = adapter.getFragment(currentSelect);
                if (preFragment instanceof HotBasePageFragment) {
                    ((HotBasePageFragment) preFragment).safeStopPlay();
                }
                currentSelect = position;
                Fragment fragment = adapter.getFragment(currentSelect);
                if (fragment instanceof HotBasePageFragment) {
                    ((HotBasePageFragment) fragment).loadData(isSavedInstanceState);
                }
                updateTab(currentSelect);
                Logger2.debug(TAG, "onPageSelected currentSelect = " + currentSelect);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @TargetApi(11)
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG, "onPageScrolled currentSelect = " + currentSelect + " ,position = " + position);
                }
                // The floating player is repositioned while pages slide, but only when the player
                // cache is disabled.
                if (PlayerExtrasBusiness.isCacheDisabled()) {
                    if (mOuterSquarePlayFragment != null) {
                        mOuterSquarePlayFragment.syncLocation();
                    }
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    // Position 0 fades Today from colors[0] to colors[1] and Week the other way.
                    // At offset 0.5 both labels are halfway between white and black. The color
                    // lock leaves the labels as they are.
                    if (position == 0 && !AppHelper.isTabColorLocked()) {
                        tabTodayTx.setTextColor(colors[position]);
                        tabWeekTx.setTextColor(colors[position + 1]);
                        endColor1 = position == colors.length - 1 ? colors[0] : colors[position + 1];
                        endColor2 = position == colors.length - 1 ? colors[position + 1] : colors[0];
                        int currentColor1 = (Integer) evaluator.evaluate(offset,
                                colors[position], endColor1);
                        int currentColor2 = (Integer) evaluator.evaluate(offset,
                                colors[position + 1], endColor2);
                        tabTodayTx.setTextColor(currentColor1);
                        tabWeekTx.setTextColor(currentColor2);
                    } else if (position == 1 && !AppHelper.isTabColorLocked()) {
                        tabTodayTx.setTextColor(colors[position]);
                        tabWeekTx.setTextColor(colors[position - 1]);
                        endColor1 = position == colors.length - 1 ? colors[0] : colors[position];
                        endColor2 = position == colors.length - 1 ? colors[position - 1] : colors[0];
                        int currentColor1 = (Integer) evaluator.evaluate(offset,
                                colors[position], endColor1);
                        int currentColor2 = (Integer) evaluator.evaluate(offset,
                                colors[position - 1], endColor2);
                        tabTodayTx.setTextColor(currentColor1);
                        tabWeekTx.setTextColor(currentColor2);
                    }
                    // Dragging back from page 1 to page 0 gives x = 345 * (offset - 1) + 345 for
                    // 345 px slots. With offset 0.6 the overlay sits at 207 px and reaches 0 as
                    // offset falls to 0.
                    if (currentSelect > position && (currentSelect - position) == 1) {
                        int getX = (int) ((rlOverWidth * (-(1 - offset)))
                                + currentSelect * rlOverWidth);
                        rlOverlay.setTranslationX(getX);
                    } else if (currentSelect == position) {
                        int getX = (int) ((rlOverWidth * offset) + currentSelect
                                * rlOverWidth);
                        rlOverlay.setTranslationX(getX);
                        updateTab(currentSelect);
                    }
                }
            }
        });
    }

    private void initFloatPlayFragment() {
        // 创建新的Fragment播放器
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mOuterSquarePlayFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(FLOAT_PLAY_FRAGMENT);
            if (fragment instanceof OuterSquarePlayFragment) {
                mOuterSquarePlayFragment = (OuterSquarePlayFragment) fragment;
            }
        }
        if (mOuterSquarePlayFragment == null) {
            mOuterSquarePlayFragment = new OuterSquarePlayFragment();
        }
        mOuterSquarePlayFragment.currentTab = 2;
        transaction.replace(R.id.kg_float_play_fragment_hot_container, mOuterSquarePlayFragment, FLOAT_PLAY_FRAGMENT);
        transaction.commit();
    }

    /**
     * Marks the tab label matching currentSelect as selected; any value other than 0 or 1 leaves
     * both unselected.
     */
    private void updateTab(int type) {
        tabTodayTx.setSelected(currentSelect == 0);
        tabWeekTx.setSelected(currentSelect == 1);
    }

    public PageDataModel getCurrentPageData() {
        // Uses the pager's current item rather than currentSelect and returns null when the
        // adapter holds fewer models than that index.
        List<PageDataModel> vectorPageDataModel = adapter.getDataModels();
        int temp = mViewPager.getCurrentItem();
        if (vectorPageDataModel != null && vectorPageDataModel.size() > temp) {
            return vectorPageDataModel.get(temp);
        }
        return null;
    }

    /**
     * 刷新当前Page，必要时回到第一个Page
     *
     * @param needRefresh         是否需要刷新
     * @param toFirstTab          是否回到第一个page
     * @param fromUser            是否用户主动操作
     * @param autoCollectStayTime 是否上报刷新统计（needRefresh与fromUser同为true时生效）
     * @return 有分类数据时返回true
     */
    public boolean clickToPullDownRefresh(boolean needRefresh, boolean toFirstTab, boolean fromUser,
                                          boolean autoCollectStayTime) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "clickToPullDownRefresh toFirstTab = " + toFirstTab + " , currentSelect = " + currentSelect);
        }
        // Returns false when no categories are loaded, including after onDestroy has set the list
        // to null.
        if (pageDataList == null || pageDataList.isEmpty()) {
            return false;
        } else {
            // Switching to page 0 triggers onPageSelected, which loads that page, so no refresh is
            // forwarded in that case.
            if (toFirstTab && currentSelect != 0) {
                currentSelect = 0;
                mViewPager.setCurrentItem(currentSelect);
            } else {
                Fragment fragment = adapter.getFragment(currentSelect);
                if (fragment instanceof HotBasePageFragment) {
                    ((HotBasePageFragment) fragment).clickToPullDownRefresh(needRefresh, fromUser);
                }
            }
            if (needRefresh && fromUser && autoCollectStayTime) {
                // Reads pageDataList by currentSelect, which after a switch to the first tab is
                // already 0.
                PageDataModel pageDataModel = pageDataList.get(currentSelect);
                if (pageDataModel != null) {
                    StatisticsManager.getInstance().reportRefreshBottomTab(pageDataModel.cateId);
                }
            }
            return true;
        }
    }

    private void initPage() {
        // Runs on each successful category load. It reuses the adapter, sets it on the pager only
        // the first time, and sets tab titles only when at least two categories exist.
        if (pageDataList != null && !pageDataList.isEmpty()) {
            if (adapter == null) {
                adapter = new HotMainPagerAdapter(getChildFragmentManager());
                adapter.setOuterSquarePlayCooperation2(mOuterSquarePlayFragment);
            }
            adapter.setDataModels(pageDataList);
            if (null != pageDataList && !pageDataList.isEmpty() && pageDataList.size() >= 2) {
                tabTodayTx.setText(pageDataList.get(0).title);
                tabWeekTx.setText(pageDataList.get(1).title);
            }

            if (mViewPager != null && mViewPager.getAdapter() == null) {
                mViewPager.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "initPage isSavedInstanceState = "
                        + isSavedInstanceState);
            }
            // The selected page is always reset to DEFAULT_INDEX_PAGE_TAB here.
            currentSelect = DEFAULT_INDEX_PAGE_TAB;
            updateTab(currentSelect);
            if (mViewPager != null && (mViewPager.getCurrentItem() != currentSelect) && currentSelect != -1) {
                mViewPager.setCurrentItem(currentSelect);
            }

            // A fresh start loads the default page with loadData(false). If its fragment is not
            // created yet, the category id is remembered for onBasePagePrepareOk.
            if (!isSavedInstanceState && currentSelect == DEFAULT_INDEX_PAGE_TAB) {
                Fragment fragment = adapter.getFragment(currentSelect);
                if (fragment != null) {
                    if (fragment instanceof HotBasePageFragment) {
                        ((HotBasePageFragment) fragment).loadData(false);
                    }
                } else {
                    mShouldAutoLoadDataPageId = pageDataList.get(currentSelect).cateId;
                }
            }

            // A restored fragment loads the current page with loadData(true), or defers it the
            // same way when the fragment is not available yet.
            if (isSavedInstanceState) {
                Fragment fragment = adapter.getFragment(currentSelect);
                if (fragment != null) {
                    if (fragment instanceof HotBasePageFragment) {
                        ((HotBasePageFragment) fragment).loadData(true);
                    }
                } else {
                    mShouldAutoLoadDataPageId = pageDataList.get(currentSelect).cateId;
                }
            }
        }
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        // Drops results that arrive after the fragment is detached, since the tips view and
        // resources below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case MSG_CATE_SUCCESS:
                mTips.showTip(Tips.TipType.HideTip);
                initPage();
                break;
            case MSG_CATE_FAIL:
                mTips.showTip(Tips.TipType.Retry, getActivity().getString(R.string.tip_fetch_net_data_fail)
                        + ", " + getString(R.string.tip_click_to_update));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored category list first when it parses to at least one page, then always asks
     * the network. It shows a loading tip only when nothing is stored, and it is run again by
     * onRequestRetry.
     */
    private void requestHotSpotList() {
        String cache = SettingsManager.getInstance().getString("KgHotspotCate", null);
        Logger2.debug(TAG, "requestVideoList cache = " + cache);
        if (TextUtils.isEmpty(cache)) {
            mTips.showTip(Tips.TipType.LoadingTip);
        } else {
            try {
                JSONObject object = new JSONObject(cache);
                pageDataList = CardParser.parseCategories(object, true);
                if (null != pageDataList && !pageDataList.isEmpty()) {
                    isCacheDataOk = true;
                    mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
                }
            } catch (JSONException e) {
                isCacheDataOk = false;
            }
        }
        RequestManager.getInstance().getRequestQueue().add(new com.android.volley.toolbox.JsonObjectRequest(
                ApiUrls.HOT_SPOT_CATEGORY_URL, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger2.debug(TAG, "requestVideoList jsonObject = " + jsonObject);
                        List<PageDataModel> list = CardParser.parseCategories(jsonObject, true);
                        if (null != list && !list.isEmpty()) {
                            // Each non-empty response replaces the stored copy that the next
                            // launch reads first.
                            SettingsManager.getInstance().putString("KgHotspotCate", jsonObject.toString());
                            // When the cache already built the pages, a fresh response only
                            // updates the stored cache; pageDataList and the pages are not
                            // rebuilt.
                            if (!isCacheDataOk) {
                                pageDataList = list;
                                mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
                            }
                        } else {
                            // A response with no categories shows the retry tip only when no
                            // stored list is already displayed.
                            if (!isCacheDataOk) {
                                mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
                            }
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network errors are likewise silent when pages were already built from the stored
                // list.
                if (!isCacheDataOk) {
                    mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
                }
            }
        }));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "----> onPause ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "----> onResume ");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 由于测量时机不同，为了取值准确，主动要求测量一次Tab高度
        if (tabView.getMeasuredHeight() == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tabView.measure(widthSpec, heightSpec);
        }
        if (mOuterSquarePlayFragment != null) {
            mOuterSquarePlayFragment.viewPagerTabStripHeight = tabView.getMeasuredHeight();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's page fragments and drops the category list. Later calls that
        // check for a null adapter or list then do nothing.
        if (adapter != null) {
            adapter.release();
            adapter = null;
            if (pageDataList != null) {
                pageDataList.clear();
                pageDataList = null;
            }
            pageDataList = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView, so a recreated view registers again without
        // a duplicate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        if (mViewPager != null) {
            if (mOuterSquarePlayFragment != null && mOuterSquarePlayFragment.onBackPressed()) {
                return true;
            }
            int index = mViewPager.getCurrentItem();
            if (adapter != null && adapter.getCount() > index) {
                Fragment fragment = adapter.getFragment(index);

                if (fragment != null) {
                    if (fragment instanceof HotBasePageFragment) {
                        return ((HotBasePageFragment) fragment).onBackPressed();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestRetry() {
        requestHotSpotList();
    }

    @Override
    public void onRequestJump() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null && adapter.getCount() > currentSelect && currentSelect >= 0) {
            Fragment fragment = adapter.getFragment(currentSelect);
            if (fragment != null) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }

    /**
     * Stops playback on the current page and does nothing before the adapter exists or when the
     * index is out of range.
     */
    public void stopMainFragmentPlay() {
        if (adapter != null && adapter.getCount() > currentSelect) {
            Fragment fragment = adapter.getFragment(currentSelect);
            if (fragment != null) {
                if (fragment instanceof HotBasePageFragment) {
                    ((HotBasePageFragment) fragment).safeStopPlay();
                }
            }
        }
    }

    @Subscribe
    public void onBasePagePrepareOk(BasePageEvent event) {
        if (Logger2.isDebug()) {
            Logger2.info(TAG, "event = BasePageEvent");
        }
        // Ignores events whose source code differs from this screen's, and acts only on the one
        // command code below.
        if (event.getFrom() != 4098) {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, "event = BasePageEvent not from hot so ignore");
            }
            return;
        }
        if (event.getCmd() == 16) {
            HotBasePageFragment hotBasePageFragment = event.getHotBasePageFragment();
            PageDataModel pageDataModel = event.getPageDataModel();
            // Loads only the page whose category id was deferred by initPage. Clearing the id
            // afterwards makes a repeated event for the same page do nothing.
            if ((!TextUtils.isEmpty(mShouldAutoLoadDataPageId)) && pageDataModel != null
                    && hotBasePageFragment != null
                    && TextUtils.equals(pageDataModel.cateId, mShouldAutoLoadDataPageId)) {
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG, "onBasePagePrepareOk execute load data");
                }
                hotBasePageFragment.loadData(isSavedInstanceState);
                mShouldAutoLoadDataPageId = null;
            }
        }
    }

    @Subscribe
    public void onRecommendTip(HomeTabTipEvent homeTabTipEvent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putInt(keySaveCurrentSelect, currentSelect);
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    @Override
    public void cmd(int cmd, Object... params) {

    }
}

/*
 * Hosts the home screen's category pager: a tab strip over a ViewPager whose pages come from a
 * category list, plus an optional floating player fragment attached as a child. onCreateView
 * builds the views once and calls requestVideoList, which parses a stored category JSON (or a
 * built-in default) and also fetches fresh categories over the network. A parse success posts
 * MSG_CATE_SUCCESS to the base class's handler, and handleMessageImpl then runs initPage to bind
 * the list to MainPagerAdapter and load the selected page. Lifecycle callbacks (onPause/onResume,
 * onHiddenChanged) share the visibility flags, the stored exit time and pageStartTimeStamp, which
 * decide stop-play, display-time reporting and the automatic refresh after a long absence.
 */
package com.kg.v1.index;

import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirovex.v1.model.PageDataModel;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.simpleplayer.PlayerApplication;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.BasePageEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.index.base.IBasePageFragment;
import com.kg.v1.index.base.OuterSquarePlayFragment;
import com.kg.v1.index.pager.MainPagerAdapter;
import com.kg.v1.index.view.FixedViewPager;
import com.kg.v1.index.view.PagerSlidingTabStrip;
import com.kg.v1.logic.InitGlobalConfiguration;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.logic.SilentGlobalConfiguration;
import com.kg.v1.mine.FollowFragment;
import com.kg.v1.search.SearchActivity;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.update.BfSdkConfigTools;
import com.kg.v1.view.PullDownRefreshAnimation;
import com.kg.v1.view.Tips;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.tools.SystemBarTintManager;
import com.briledex.v1.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Pager
 *
 */

public class IndexPager extends AbsMainTabFragment implements Tips.TipCallback,
        Unobfuscatable, CommandListener {

    private static final String TAG = "IndexPager";
    private View group;
    private FixedViewPager mViewPager;
    private MainPagerAdapter adapter;
    /**
     * Index of the selected tab; it is saved in onSaveInstanceState and restored in onCreateView,
     * and every child-dispatch method looks up the child fragment by this index.
     */
    private int currentSelect = 0;
    private PagerSlidingTabStrip tabStrip;
    private RelativeLayout tabView;
    private Tips mTips;
    /**
     * Category list behind the tabs; requestVideoList replaces it with each parse, initPage may
     * prepend a follow page, and onDestroy drops it.
     */
    private List<PageDataModel> pageDataList = new ArrayList<PageDataModel>();
    private OuterSquarePlayFragment mOuterSquarePlayFragment;
    private static final int MSG_CATE_SUCCESS = 1;
    private static final int MSG_CATE_FAIL = 2;
    private static final int MSG_PULL_DOWN_TIP_HIND = 3;
    /**
     * True once the stored category JSON parsed into a non-empty list; while it is true the
     * network callbacks neither rebuild the pager nor show the failure tip.
     */
    private boolean isCacheDataOk = false;

    private String keySaveCurrentSelect = "saveCurrentSelect";
    private String keySavePageModelData = "savePageModelData";
    /**
     * Set when the view is rebuilt from saved state; initPage then keeps the restored
     * currentSelect and children load with the restored flag set instead of starting at tab 0.
     */
    private boolean isSavedInstanceState = false;

    private String firstCacheCateId = "";
    private String netRequestFirstCacheCateId = "";
    /**
     * Holds the last exit time read in accessIndexPager; it is only read for logging elsewhere.
     */
    private long lastOutActionTime = 0;

    /**
     * isPauseBack is set when an exit time was saved, isHiddenBack when the fragment was hidden;
     * accessIndexPager needs one of them to auto-refresh and clears both after doing so.
     */
    private boolean isPauseBack = false;
    private boolean isHiddenBack = false;
    /**
     * Tracks whether the page is shown to the user; onHiddenChanged keeps it current, and it gates
     * saving the exit time and the auto-refresh.
     */
    private boolean mIsUserVisible = true;
    /**
     * Height above the tab strip passed in by setOuterSquarePlayFragmentTabStripHeight; it is kept
     * so onCreateView can reapply it in the forced debug configuration.
     */
    private int topTitleHeight = 0;
    @Override
    protected void handleMessageImpl(Message msg) {
        // Messages can arrive after the fragment is detached, when getActivity and getString would
        // not be usable, so they are dropped.
        if (!isAdded()) return;

        switch (msg.what) {
            case MSG_CATE_SUCCESS:
                mTips.showTip(Tips.TipType.HideTip);
                initPage();
                break;

            case MSG_CATE_FAIL:
                mTips.showTip(Tips.TipType.Retry, getActivity().getString(R.string.tip_fetch_net_data_fail) + ", " + getString(R.string.tip_click_to_update));
                break;
        }

        // Both outcomes report the app start as finished, so the report follows whichever of
        // cache, network or retry result reaches the handler.
        if (msg.what == MSG_CATE_FAIL || msg.what == MSG_CATE_SUCCESS) {
            StatisticsManager.getInstance().reportAppStartFinish();
        }
    }

    @Override
    public void onRequestJump() {
    }

    /**
     * The retry tip reruns the whole cache-then-network load.
     */
    @Override
    public void onRequestRetry() {
        requestVideoList();
    }

    @Override
    public void cmd(int cmd, Object... args) {
    }

    /**
     * Uses the ViewPager's current item rather than currentSelect; returns null before the adapter
     * exists or when the item index is not inside the adapter's list.
     */
    public PageDataModel getCurrentPageData() {
        PageDataModel pageDataModel = null;
        if (adapter != null) {
            List<PageDataModel> pageDataModels = adapter.getFragmentsExtra();
            int currentItem = mViewPager.getCurrentItem();
            if (null != pageDataModels && pageDataModels.size() > currentItem) {
                pageDataModel = pageDataModels.get(currentItem);
            }
        }
        return pageDataModel;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    /**
     * Loads the selected child through whichever loader its type has, then posts RECOMMEND_PAGE
     * only when the first tab is selected and OTHER_PAGE otherwise.
     */
    public void loadDataForChannel() {
        if (null != adapter) {
            Fragment fragment = adapter.getCurrent(currentSelect);
            if (fragment instanceof IBasePageFragment) {
                ((IBasePageFragment) fragment).loadData(isSavedInstanceState);
            } else if (fragment instanceof FollowFragment) {
                ((FollowFragment) fragment).loadData();
            }

            if (currentSelect == 0) {
                EventBus.getDefault().post(HomeTabTipEvent.RECOMMEND_PAGE);
            } else {
                EventBus.getDefault().post(HomeTabTipEvent.OTHER_PAGE);
            }
        }
    }

    /**
     * The bounds check keeps getCurrent from being asked for an index the adapter no longer has.
     */
    public void stopMainFragmentPlay() {
        if (null != adapter && adapter.getCount() > currentSelect) {
            Fragment fragment = adapter.getCurrent(currentSelect);
            if (null != fragment) {
                if (fragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) fragment).safeStopPlay();
                } else if (fragment instanceof FollowFragment) {
                    ((FollowFragment) fragment).stopMainFragmentPlay();
                }
            }
        }
    }

    /**
     * The floating player gets the back press first; only if it does not consume it is the press
     * passed to the page under the ViewPager, and false is returned when no child handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (null != mViewPager) {
            if (mOuterSquarePlayFragment != null && mOuterSquarePlayFragment.onBackPressed()) {
                return true;
            }

            int currentItem = mViewPager.getCurrentItem();
            if (null != adapter && adapter.getCount() > currentItem) {
                Fragment fragment = adapter.getCurrent(currentItem);
                if (fragment instanceof IBasePageFragment) {
                    return ((IBasePageFragment) fragment).onBackPressed();
                } else if (fragment instanceof FollowFragment) {
                    return ((FollowFragment) fragment).onBackPressed();
                }
            }
        }

        return false;
    }

    /**
     * INDEX_REFRESH_COMPLETE may show the pull-down hint; a manual refresh persists
     * kgIndexPullDownTip so startPullTipAnim never inflates the hint again, then hides the shown
     * one.
     */
    @Subscribe
    public void onRecommendTip(HomeTabTipEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "event = " + event);
        }

        if (event == HomeTabTipEvent.INDEX_REFRESH_COMPLETE) {
            startPullTipAnim();
        } else if (event == HomeTabTipEvent.INDEX_REFRESH_COMPLETE_BY_HAND && null != refreshAnimation) {
            SettingsManager.getInstance().putBoolean("kgIndexPullDownTip", true);
            refreshAnimation.dismiss();
        }
    }

    /**
     * Only in SDK mode, and only while a start time is recorded; resetting the stamp to 0 stops
     * the same interval being counted twice when hiding is followed by onPause.
     */
    private void calculatePageDisplayTime() {
        if (AppHelper.isSdkMode() && pageStartTimeStamp > 0) {
            long pageDisplayTime = System.currentTimeMillis() - pageStartTimeStamp;
            StatisticsManager.getInstance().addPageDisplayTime(pageDisplayTime);
            pageStartTimeStamp = 0;
        }
    }

    /**
     * Completes the deferred load from initPage: when the selected child did not exist yet, its
     * cateId was stored in mShouldAutoLoadDataPageId, and the matching child's ready event
     * triggers its loadData here.
     */
    @Subscribe
    public void onBasePagePrepareOk(BasePageEvent event) {
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "event = BasePageEvent");
        }

        int from = event.getFrom();
        if (from != 4096) {
            if (Logger2.isEnabled()) {
                Logger2.d(TAG, "event = BasePageEvent not from recommend so ignore");
            }
            return;
        }

        int cmd = event.getCmd();
        if (cmd == 16) {
            IBasePageFragment basePageFragment = event.getBasePageFragment();
            PageDataModel pageDataModel = event.getPageDataModel();
            if (!TextUtils.isEmpty(mShouldAutoLoadDataPageId) && null != pageDataModel && null != basePageFragment
                    && TextUtils.equals(pageDataModel.cateId, mShouldAutoLoadDataPageId)) {
                if (Logger2.isEnabled()) {
                    Logger2.i(TAG, "onBasePagePrepareOk execute load data");
                }
                basePageFragment.loadData(isSavedInstanceState);
                // Cleared so a later ready event for the same category does not load it again.
                mShouldAutoLoadDataPageId = null;
            }
        }
    }

    /**
     * cateId of the page that must load as soon as its fragment reports ready; null when no load
     * is pending.
     */
    private String mShouldAutoLoadDataPageId;
    /**
     * Time in milliseconds when the page last became visible; 0 means no interval is open.
     */
    private long pageStartTimeStamp;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On a fresh start in SDK mode, requests the global configurations, resets and starts the
     * statistics, reports the display time saved by the previous session and makes sure the app
     * context and image loader are initialized.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppHelper.isSdkMode() && savedInstanceState == null) {
            // 加载最新的配置信息，当前Activity初始化时加载一次
            InitGlobalConfiguration.getInstance().requestConfig();
            SilentGlobalConfiguration.getInstance().requestConfig();
            BfSdkConfigTools.getInstance().requestConfig();

            // 重置计时器
            StatisticsManager.getInstance().resetTimes();
            // app进入统计
            StatisticsManager.getInstance().onAppEnter(1);

            // 上报上次保存的页面展示时长
            long displayTime = SettingsManager.getInstance().getLong("page_display_time", 0);
            // Zeroed right after reading so the saved display time is reported only once; with 0
            // stored nothing is reported.
            SettingsManager.getInstance().putLong("page_display_time", 0);
            if (displayTime > 0) {
                StatisticsDeliver.reportAppStart(1, displayTime);
            }

            PlayerModuleFacade.sLaunchFlag = false;

            if (null == AppContext.getInstance()) {
                AppContext.init(getContext().getApplicationContext());
                // 初始化ImageLoader
                try {
                    // getMemoryCache throws IllegalStateException when the image loader has no
                    // configuration yet, so the catch initializes it through PlayerApplication.
                    ImageLoader.getInstance().getMemoryCache();
                } catch (IllegalStateException e) {
                    PlayerApplication.intImageLoader();
                }
            }
        }
    }

    /**
     * The root view is built only once and reused across view recreation, so init, the floating
     * player setup and the category request run only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger2.isEnabled()) {
            Logger2.i("MainFragment", "onCreateView savedInstanceState = " + savedInstanceState);
        }

        // currentSelect falls back to 0 when the bundle has no saved value.
        if (savedInstanceState != null) {
            currentSelect = savedInstanceState.getInt(keySaveCurrentSelect, 0);
            isSavedInstanceState = true;

            if (Logger2.isEnabled()) {
                Logger2.i(TAG, "onCreateView savedInstanceState currentSelect = " + currentSelect);
            }
        }

        if (null == group) {
            group = inflater.inflate(R.layout.kg_float_player_viewpager, container, false);
            mTips = (Tips) group.findViewById(R.id.main_tips);
            mTips.setTipCallback(this);
            mTips.setStyle(true);

            // Outside the forced third-party configuration the floating player is attached before
            // init, so init can hand it to the new adapter; in the forced configuration no player
            // is attached here and, in debug, the stored topTitleHeight is reapplied to any player
            // set from outside.
            if (!ThirdPartyConfig.isForceEnabled()) {
                initFloatPlayFragment();
                init();
            }else {
                init();
                if (ThirdPartyConfig.isDebugEnabled()) {
                    setOuterSquarePlayFragmentTabStripHeight(topTitleHeight);
                }
            }

            requestVideoList();
        }
        // Registered on every view creation and paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return group;
    }

    /**
     * Cancels the recommend timer only when the pager sits on item 1 and that child is an
     * IBasePageFragment, then releases the adapter and the category list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adapter) {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem == 1 && adapter.getCount() > currentItem) {
                Fragment fragment = adapter.getCurrent(currentItem);
                if (null != fragment && fragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) fragment).cancelRecommendTimer();
                }
            }
            adapter.onDestroy();
            adapter = null;
            if (null != pageDataList) {
                pageDataList.clear();
                pageDataList = null;
            }
            pageDataList = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration done in onCreateView, so events stop reaching a fragment
        // without a view.
        EventBus.getDefault().unregister(this);
    }

    private final String FLOAT_PLAY_FRAGMENT = "float_play_fragment_impl";

    /**
     * Stores the player and, once the adapter exists, passes it on; init and initPage pass the
     * field to any adapter they create later.
     */
    public void setOuterSquarePlayFragment(OuterSquarePlayFragment mOuterSquarePlayFragment) {
        this.mOuterSquarePlayFragment = mOuterSquarePlayFragment;
        if (null != adapter) {
            adapter.setOuterSquarePlayCooperation(this.mOuterSquarePlayFragment);
        }
    }

    /**
     * The height is stored even when the views or player are missing so onCreateView can reapply
     * it. When the tab row has not been laid out yet, it is measured with UNSPECIFIED specs to get
     * its natural height; the player receives that height plus topTitleHeight, e.g. 108 px of tabs
     * and 72 px of title give 180.
     */
    public void setOuterSquarePlayFragmentTabStripHeight(int topTitleHeight) {
        this.topTitleHeight = topTitleHeight;
        if (null != tabView && null != mOuterSquarePlayFragment) {
            if (tabView.getMeasuredHeight() == 0) {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tabView.measure(widthMeasureSpec, heightMeasureSpec);
            }

            mOuterSquarePlayFragment.viewPagerTabStripHeight = tabView.getMeasuredHeight() + topTitleHeight;

            if (Logger2.isEnabled()) {
                Logger2.i(TAG, "setOuterSquarePlayFragmentTabStripHeight viewPagerTabStripHeight = " + mOuterSquarePlayFragment.viewPagerTabStripHeight);
            }
        }
    }

    /**
     * Acts only in the forced configuration outside SDK mode; there the current child receives
     * mIsUserVisible, the value onHiddenChanged last set. In every other configuration the call
     * does nothing, not even the superclass call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (ThirdPartyConfig.isForceEnabled() && !AppHelper.isSdkMode()) {
            super.setUserVisibleHint(isVisibleToUser);
            if (Logger2.isEnabled()) {
                Logger2.d(TAG, "----> setUserVisibleHint mIsUserVisible = " + mIsUserVisible);
            }
            if (null != adapter && adapter.getCount() > currentSelect && currentSelect >= 0) {
                Fragment fragment = adapter.getCurrent(currentSelect);
                if (null != fragment) {
                    fragment.setUserVisibleHint(mIsUserVisible);
                }
            }
        }
    }

    /**
     * 挂载首页悬浮播放的Fragment
     */
    private void initFloatPlayFragment(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A child fragment manager restored by the system may already hold the player under
        // FLOAT_PLAY_FRAGMENT, so that instance is reused before a new one is made.
        if (null == mOuterSquarePlayFragment) {
            Fragment fragment = fragmentManager.findFragmentByTag(FLOAT_PLAY_FRAGMENT);
            if (fragment instanceof OuterSquarePlayFragment) {
                mOuterSquarePlayFragment = (OuterSquarePlayFragment) fragment;
            }
        }
        if (null == mOuterSquarePlayFragment) {
            mOuterSquarePlayFragment = new OuterSquarePlayFragment();
        }

        mOuterSquarePlayFragment.currentTab = 1;
        // A float player handed in by the home tab (setOuterSquarePlayFragment) is already shown
        // there; only one made here is added.
        if (!mOuterSquarePlayFragment.isAdded()) {
            fragmentTransaction.replace(R.id.kg_float_play_fragment_container, mOuterSquarePlayFragment, FLOAT_PLAY_FRAGMENT);
            fragmentTransaction.commit();
        }

    }

    /**
     * Forwards the change to the selected child, then either closes the visible interval (stop
     * play in SDK mode, save the exit time, report display time) or opens a new one and checks for
     * an auto-refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "----> onHiddenChanged hidden = " + hidden + " ,mIsUserVisible = " + mIsUserVisible);
        }
        //将事件传递给当前的界面
        if (null != adapter && adapter.getCount() > currentSelect && currentSelect >= 0) {
            // The index check keeps a removed or not-yet-created tab from being asked for.
            Fragment fragment = adapter.getCurrent(currentSelect);
            if (null != fragment) {
                fragment.onHiddenChanged(hidden);
            }
        }

        if (hidden) {
            isHiddenBack = true;
            if (AppHelper.isSdkMode()) {
                stopMainFragmentPlay();
            }
            // Runs before mIsUserVisible turns false, because saveExitIndexPagerTime only stores
            // the time while the page still counts as visible.
            saveExitIndexPagerTime();
            mIsUserVisible = !hidden ? true : false;
            calculatePageDisplayTime();
        } else {
            // Set before accessIndexPager, which returns at once while the page is marked
            // invisible; passing true means a return to a non-first tab switches to tab 0 instead
            // of refreshing.
            mIsUserVisible = !hidden ? true : false;
            //判断是否需要更新
            accessIndexPager(true);
            isHiddenBack = false;
            pageStartTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * 是否正在播放视频
     */
    public boolean isVideoPlaying() {
        return mOuterSquarePlayFragment != null && mOuterSquarePlayFragment.isVideoPlaying();
    }

    /**
     * Finds the views, adjusts layout and text for the current mode, creates the adapter and
     * installs the tab click and page change listeners; the adapter gets its data later in
     * initPage.
     */
    private void init() {
        mViewPager = (FixedViewPager) group.findViewById(R.id.main_viewpager);
        tabView = (RelativeLayout) group.findViewById(R.id.main_rl_tabs);
        tabStrip = (PagerSlidingTabStrip) group.findViewById(R.id.main_tabs);

        // Outside SDK mode the pager fills the parent below the tab row; except in the forced
        // configuration it keeps a bottom margin of kg_main_tab_height plus margin_0_5_px.
        if (!AppHelper.isSdkMode()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!ThirdPartyConfig.isForceEnabled()) {
                int bottomMargin = (int) getResources().getDimension(R.dimen.kg_main_tab_height) + (int) getResources().getDimension(R.dimen.margin_0_5_px);
                params.bottomMargin = bottomMargin;
            }
            params.addRule(RelativeLayout.BELOW, R.id.main_rl_tabs);
            mViewPager.setLayoutParams(params);

            //hide the search layout in simple mode
            group.findViewById(R.id.search_layout).setVisibility(AppHelper.isSimpleMode() ? View.GONE : View.VISIBLE);
            group.findViewById(R.id.index_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("from", "1");
                    getActivity().startActivity(intent);
                }
            });
        }

        // In the forced configuration the search bar is hidden and the tab row is pinned to the
        // top with a fixed margin_36 height and 15sp text; otherwise tabs use 16sp.
        if (ThirdPartyConfig.isForceEnabled()) {
            group.findViewById(R.id.search_layout).setVisibility(View.GONE);
            tabStrip.setTextSize(DensityUtils.spToPx(getContext(), 15));
            tabStrip.setIndicatorHeight((int) getResources().getDimension(R.dimen.margin_2));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_36));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tabView.setLayoutParams(params);
        } else {
            tabStrip.setTextSize(DensityUtils.spToPx(getContext(), 16));
        }

        tabView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tabStrip.setTypeface(null, 0);
        tabStrip.setTextColorResource(R.drawable.common_nav_tab_selector);

        // Simple mode adds the below-tabs rule to the pager's existing layout params, which covers
        // SDK mode where the block above did not run.
        if (AppHelper.isSimpleMode()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.main_rl_tabs);

            mViewPager.setLayoutParams(layoutParams);
        }

        // Keeps one page on each side of the selected page alive in the adapter.
        mViewPager.setOffscreenPageLimit(1);
        adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.setOuterSquarePlayCooperation(mOuterSquarePlayFragment);

        // A click on the tab that is already selected refreshes that tab in place and reports the
        // refresh; a click on another tab is handled by the page change listener. extraParam is
        // taken from the page shown before the click.
        tabStrip.setTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {

            @Override
            public void onTabClick(int clickTabPosition) {
                if (Logger2.isEnabled()) {
                    Logger2.i(TAG, "tabStrip onClick currentSelect = " + currentSelect + " ,clickTabPosition = " + clickTabPosition);
                }
                PageDataModel pageDataModel = getCurrentPageData();
                if (null != pageDataModel) {
                    StatisticsManager.getInstance().extraParam = pageDataModel.cateId;
                }
                if (currentSelect == clickTabPosition) {
                    clickToPullDownRefresh(true, false);

                    if (null != pageDataModel) {
                        StatisticsManager.getInstance().reportRefreshHomeTop(pageDataModel.cateId);
                    }
                }
            }
        });

        // The previous child must be stopped before currentSelect moves, because both lookups go
        // through currentSelect; the new child is then loaded and the tab event posted.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //I  转场前处理
                Fragment preFragment = adapter.getCurrent(currentSelect);
                if (preFragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) preFragment).safeStopPlay();
                } else if (preFragment instanceof FollowFragment) {
                    ((FollowFragment) preFragment).stopMainFragmentPlay();
                }

                //II 切换
                currentSelect = position;

                //III 转场中处理
                Fragment currentFragment = adapter.getCurrent(currentSelect);
                if (currentFragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) currentFragment).loadData(isSavedInstanceState);
                } else if (currentFragment instanceof FollowFragment) {
                    ((FollowFragment) currentFragment).loadData();
                }

                // In the forced non-debug configuration requestVideoList drops the first parsed
                // category, so every position posts OTHER_PAGE.
                if (ThirdPartyConfig.isForceEnabled() && !ThirdPartyConfig.isDebugEnabled()) {
                    EventBus.getDefault().post(HomeTabTipEvent.OTHER_PAGE);
                } else {
                    if (currentSelect == 0) {
                        EventBus.getDefault().post(HomeTabTipEvent.RECOMMEND_PAGE);
                    } else {
                        EventBus.getDefault().post(HomeTabTipEvent.OTHER_PAGE);
                    }
                }

                Logger2.i(TAG, "onPageSelected currentSelect = " + currentSelect);
                PageDataModel pageDataModel = getCurrentPageData();
                if (null != pageDataModel) {
                    StatisticsManager.getInstance().extraParam = pageDataModel.cateId;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // While PlayerExtrasBusiness reports cache disabled, the floating player is
                // repositioned on every scroll step.
                if (PlayerExtrasBusiness.isCacheDisabled() && null != mOuterSquarePlayFragment) {
                    mOuterSquarePlayFragment.syncLocation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://空闲，没有滚动或者fling动画
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://确认用户手动滚动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://手动释放，fling动画即将结束
                        break;
                }
            }

        });
    }

    /**
     * Binds the current category list to the adapter and pager, selects the tab, and loads its
     * child, deferring the load through mShouldAutoLoadDataPageId when the adapter has not built
     * that child yet.
     */
    private void initPage() {
        // Without categories there are no tabs, so nothing is bound; the caller leaves the tip as
        // it is.
        if (pageDataList == null || pageDataList.isEmpty()) return;

        // Simple mode puts the follow page first, so every category tab moves one position right.
        if (AppHelper.isSimpleMode()) {
            addSubscriptionPage();
        }

        // The adapter is normally made in init; this covers its release in onDestroy.
        if (null == adapter) {
            adapter = new MainPagerAdapter(getChildFragmentManager());
            adapter.setOuterSquarePlayCooperation(mOuterSquarePlayFragment);
        }
        adapter.setPageDataList(pageDataList);

        // The adapter is attached only once; later calls just replace its data and notify.
        if (null != mViewPager && null == mViewPager.getAdapter()) {
            mViewPager.setAdapter(adapter);
        }

        if (null != mViewPager) {
            tabStrip.setViewPager(mViewPager);
        }

        adapter.notifyDataSetChanged();

        if (Logger2.isEnabled()) {
            Logger2.i(TAG, "initPage isSavedInstanceState = " + isSavedInstanceState);
        }
        // A fresh start always begins on the first tab; a restored one keeps the saved index.
        if (!isSavedInstanceState) {
            currentSelect = 0;
        }

        // For example a restored currentSelect of 3 moves the pager from item 0 to 3 and updates
        // the statistics category to that page's cateId.
        if (null != mViewPager && mViewPager.getCurrentItem() != currentSelect && currentSelect != -1) {
            mViewPager.setCurrentItem(currentSelect);
            PageDataModel pageDataModel = getCurrentPageData();
            if (null != pageDataModel) {
                StatisticsManager.getInstance().extraParam = pageDataModel.cateId;
            }
        }

        //设置默认选中的页面
        if (!isSavedInstanceState && currentSelect == 0) {
            // On a fresh start currentSelect is 0 here, so this always runs; loadData(false) marks
            // a fresh load while the restored branch below passes true.
            Fragment currentFragment = adapter.getCurrent(currentSelect);
            if (null != currentFragment) {
                if (currentFragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) currentFragment).loadData(false);
                } else if (currentFragment instanceof FollowFragment) {
                    ((FollowFragment) currentFragment).loadData();
                }
            } else {
                // No child exists yet, so the cateId is remembered and onBasePagePrepareOk starts
                // the load when that child reports ready.
                mShouldAutoLoadDataPageId = pageDataList.get(currentSelect).cateId;
            }
        }
        if (isSavedInstanceState) {
            Fragment currentFragment = adapter.getCurrent(currentSelect);
            if (null != currentFragment) {
                if (currentFragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) currentFragment).loadData(true);
                } else if (currentFragment instanceof FollowFragment) {
                    ((FollowFragment) currentFragment).loadData();
                }
            } else {
                mShouldAutoLoadDataPageId = pageDataList.get(currentSelect).cateId;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected tab is saved; the category list is requested again after recreation.
        outState.putInt(keySaveCurrentSelect, currentSelect);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Measured with UNSPECIFIED specs when the row has no height yet, so the floating player
        // can get its offset before the first layout pass; in the forced configuration
        // setOuterSquarePlayFragmentTabStripHeight supplies it instead.
        if (tabView.getMeasuredHeight() == 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tabView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (!ThirdPartyConfig.isForceEnabled() && null != mOuterSquarePlayFragment) {
            mOuterSquarePlayFragment.viewPagerTabStripHeight = tabView.getMeasuredHeight();
            if (Logger2.isEnabled()) {
                Logger2.i(TAG, "onViewCreated tabView viewPagerTabStripHeight = " + tabView.getMeasuredHeight());
            }
        }
    }

    /**
     * Pull-down hint view, present only after startPullTipAnim inflated its stub.
     */
    private PullDownRefreshAnimation refreshAnimation;

    //首页刷新提示动画
    private void startPullTipAnim() {
        // The hint shows only in the debug configuration, never in simple mode and never after
        // kgIndexPullDownTip has been stored.
        if (!ThirdPartyConfig.isDebugEnabled() || SettingsManager.getInstance().getBoolean("kgIndexPullDownTip", false) || AppHelper.isSimpleMode())
            return;

        // Inflating a ViewStub replaces it in the hierarchy; the null check skips inflation when
        // the stub is not found.
        ViewStub viewStub = (ViewStub) group.findViewById(R.id.main_pull_down_tip_stub);
        if (null != viewStub) {
            refreshAnimation = (PullDownRefreshAnimation) viewStub.inflate();
        }
    }

    /**
     * 记录离开首页的时间
     */
    private void saveExitIndexPagerTime() {
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "saveExitIndexPagerTime 是否为ExampleSDK = " + AppHelper.isSdkMode() + " ,mIsUserVisible = " + mIsUserVisible);
        }

        // Stored only in SDK mode while the page is visible, so an onPause that follows hiding
        // keeps the time saved when the page was hidden.
        if (AppHelper.isSdkMode() && mIsUserVisible) {
            SettingsManager.getInstance().putLong("kgLastExitTime", System.currentTimeMillis());

            if (Logger2.isEnabled()) {
                Logger2.d(TAG, "save lastOutActionTime = " + lastOutActionTime);
            }
            isPauseBack = true;
        }
    }

    /**
     * 暴露给外部使用,
     */
    public boolean clickToPullDownRefresh(boolean showRefreshAnimation, boolean needSwitchToTabHead) {
        // Either switches to the first tab (when asked and not already there) or refreshes the
        // selected child; it returns false only when there are no categories, except that a
        // FollowFragment's own result is returned directly.
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "clickToPullDownRefresh toFirstTab = " + needSwitchToTabHead + " , currentSelect = " + currentSelect);
        }
        boolean refreshSuccess = false;
        if (null != pageDataList && !pageDataList.isEmpty()) {
            if (needSwitchToTabHead && currentSelect != 0) {
                if (AppHelper.isSdkMode()) {
                    // In SDK mode the switch to tab 0 runs 200 ms later through mWorkerHandler;
                    // the switch itself does not refresh, the page change listener only loads the
                    // new tab.
                    mWorkerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(0);
                        }
                    }, 200);
                } else {
                    mViewPager.setCurrentItem(0);
                }
            } else {
                Fragment fragment = adapter.getCurrent(currentSelect);
                if (fragment instanceof IBasePageFragment) {
                    ((IBasePageFragment) fragment).clickToPullDownRefresh(showRefreshAnimation);
                } else if (fragment instanceof FollowFragment) {
                    return ((FollowFragment) fragment).clickToPullDownRefresh();
                }
            }
            // Set after either branch, so a tab switch also counts as success.
            refreshSuccess = true;
        }
        return refreshSuccess;
    }

    /**
     * 推荐页重新计算
     */
    private void accessIndexPager(boolean needToRefresh) {
        // Auto-refreshes when the user comes back after more than 15 minutes away, either from
        // pause or from hiding.
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "accessIndexPager 是否为ExampleSDK = " + AppHelper.isSdkMode() + " ,mIsUserVisible = " + mIsUserVisible);
        }

        //isSdkMode == false 基本上面不用后面的逻辑
        if (!AppHelper.isSdkMode() || !mIsUserVisible) {
            // Outside SDK mode, or while the page is not visible, nothing is checked.
            return;
        }
        // With no stored exit time the default 0 makes the gap larger than the limit, but
        // isPauseBack or isHiddenBack must still be set.
        lastOutActionTime = SettingsManager.getInstance().getLong("kgLastExitTime", 0);
        boolean isBackNeedUpdate = false;
        // 900000 ms is 15 minutes; for example an exit time stored 16 minutes ago gives 960000 >
        // 900000 and marks an update.
        if (System.currentTimeMillis() - lastOutActionTime > 900000L) {
            isBackNeedUpdate = true;
        }

        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "access isBackNeedUpdate = " + isBackNeedUpdate + " ,isPauseBack = " + isPauseBack + ",isHiddenBack =" + isHiddenBack + ",间隔时间 = " + (System.currentTimeMillis() - lastOutActionTime));
        }

        if ((isPauseBack || isHiddenBack) && isBackNeedUpdate) {

            if (Logger2.isEnabled()) {
                Logger2.d(TAG, "离开首页时长超过15分钟，触发自动下拉更新操作 indexPager = ");
            }

            // needToRefresh is passed as the switch flag: from onHiddenChanged it is true and a
            // non-first tab switches to tab 0, from onResume it is false and the current tab
            // refreshes in place.
            clickToPullDownRefresh(false, needToRefresh);
            isPauseBack = false;
            isHiddenBack = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "----> onPause ");
        }

        // Saves the exit time before reporting the display time; both are skipped outside SDK mode
        // or while hidden.
        saveExitIndexPagerTime();
        calculatePageDisplayTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger2.isEnabled()) {
            Logger2.d(TAG, "----> onResume ");
        }

        // Checks the away time with no tab switch, then opens a new display interval.
        accessIndexPager(false);
        pageStartTimeStamp = System.currentTimeMillis();
    }

    private void requestVideoList() {
        // Reads the stored category JSON from key KgIndexCate, falling back to the JSON embedded
        // here when nothing is stored, so a first launch can build tabs before any network reply.
        String cache = SettingsManager.getInstance().getString("KgIndexCate", "{\"code\":\"A0000\",\"msg\":\"ok\",\"data\":[{\"cateId\":\"1\",\"category\":\"\u63a8\u8350\"},{\"cateId\":\"106\",\"category\":\"\u9017\u903c\u5267\"},{\"cateId\":\"101\",\"category\":\"\u597d\u58f0\u97f3\"},{\"cateId\":\"103\",\"category\":\"\u5929\u4e0b\u4e8b\"},{\"cateId\":\"113\",\"category\":\"\u59b9\u5b50\"},{\"cateId\":\"104\",\"category\":\"\u66f2\u82d1\u6742\u575b\"},{\"cateId\":\"110\",\"category\":\"\u5f00\u773c\"},{\"cateId\":\"109\",\"category\":\"\u5f71\u89c6\u4f20\u5947\"},{\"cateId\":\"111\",\"category\":\"\u840c\u8da3\"},{\"cateId\":\"102\",\"category\":\"\u6e38\u620f\"},{\"cateId\":\"107\",\"category\":\"\u751f\u6d3b\"},{\"cateId\":\"108\",\"category\":\"\u5a31\u4e50\u516b\u5366\"}],\"time\":1501828743,\"_ut\":0.0050600000000000002615}");
        Logger2.i(TAG, "requestVideoList cache = " + cache);
        // Only an empty stored string reaches this branch; it shows the loading tip and waits for
        // the network.
        if (TextUtils.isEmpty(cache)) {
            mTips.showTip(Tips.TipType.LoadingTip);
        } else {
            try {
                JSONObject json = new JSONObject(cache);
                // A parse that succeeds but yields no categories leaves isCacheDataOk as it was
                // and sends no message.
                pageDataList = CardParser.parseCategories(json, false);
                if (null != pageDataList && !pageDataList.isEmpty()) {
                    // The forced non-debug configuration drops the first parsed category before
                    // the tabs are built.
                    if (ThirdPartyConfig.isForceEnabled() && !ThirdPartyConfig.isDebugEnabled()) {
                        pageDataList.remove(0);
                    }
                    isCacheDataOk = true;
                    mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
                }
            } catch (JSONException e) {
                // A broken stored JSON leaves the tabs to the network reply.
                isCacheDataOk = false;
            }
        }

        // The network request always runs, even after the stored data built the tabs, to refresh
        // what is stored for later launches.
        RequestManager.getInstance().getRequestQueue().add(
                new JsonObjectRequest(ApiUrls.INDEX_CATE_URL,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // The field is replaced by the fresh list, but when the stored
                                // data already built the tabs no message is sent, so the pager is
                                // not rebuilt here.
                                pageDataList = CardParser.parseCategories(jsonObject, false);

                                //不为空, 或者没有获取过缓存数据
                                if (null != pageDataList && !pageDataList.isEmpty()) {
                                    // The full reply is stored before any category is removed, so
                                    // the removal is reapplied each time the stored JSON is read.
                                    SettingsManager.getInstance().putString("KgIndexCate", jsonObject.toString());

                                    // Only when the stored data failed does the network list build
                                    // the tabs.
                                    if (!isCacheDataOk) {
                                        if (ThirdPartyConfig.isForceEnabled() && !ThirdPartyConfig.isDebugEnabled()) {
                                            pageDataList.remove(0);
                                        }
                                        mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
                                    }
                                } else if (!isCacheDataOk) {
                                    // An empty or unparseable reply shows the retry tip only when
                                    // no stored data is on screen.
                                    mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Network errors are silent while the stored data is shown.
                        if (!isCacheDataOk) {
                            mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
                        }
                    }
                }));
    }

    /**
     * Builds the follow page entry: cateId "0", type "3", index -1 and the subscription URL.
     */
    private void addSubscriptionPage() {
        PageDataModel model = new PageDataModel();
        model.title = "关注";
        model.cateId = "0";
        model.type = "3";
        model.index = -1;
        model.setUrl(ApiUrls.SUBSCRIPTION_URL);
        // Inserted at position 0 so it becomes the first tab.
        pageDataList.add(0, model);
    }

    private void setStuasBarBgColor() {
        // Only in simple mode on API 19 or later: makes status and navigation bars translucent and
        // tints the status bar with kg_sdk_main_color.
        if (AppHelper.isSimpleMode() && Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setTintColor(getResources().getColor(R.color.kg_sdk_main_color));
            tintManager.setStatusBarTintEnabled(true);
        }
    }

}

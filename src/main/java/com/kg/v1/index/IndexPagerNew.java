/*
 * Builds the home tab: a top bar with search and two tab labels, a ViewPager holding a recommend
 * page (BasePageFragmentV2) and a channel page (IndexPager), and one floating player fragment
 * shared by both. Categories are read first from the "KgIndexCate" cache and then from the
 * network; a success message on the worker handler runs initPage, which reuses or creates the page
 * fragments and binds them to the pager. The selected index in currentSelect decides which child
 * receives stop, refresh, back and hidden calls, and in single-tab mode the pager holds only the
 * channel page. In SDK mode, the time the user leaves is stored, and coming back after more than
 * 15 minutes triggers an automatic refresh; time on the page is also reported.
 */
package com.kg.v1.index;

import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirovex.v1.model.PageDataModel;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.BasePageEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.index.base.BasePageFragmentV2;
import com.kg.v1.index.base.IBasePageFragment;
import com.kg.v1.index.base.OuterSquarePlayFragment;
import com.kg.v1.index.pager.IndexPagerAdapter;
import com.kg.v1.index.view.FixedViewPager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.search.SearchActivity;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.view.PullDownRefreshAnimation;
import com.kg.v1.view.Tips;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tips.TipCallback supplies the retry action for the error tip; the CommandListener method cmd has
 * an empty body here.
 */
public class IndexPagerNew extends AbsMainTabFragment
        implements Unobfuscatable, Tips.TipCallback, CommandListener {

	private static final String TAG = "IndexPager";
	private FixedViewPager mViewPager;
	private RelativeLayout topTitleView;
	private TextView recommendTab;
	private TextView channelTab;
	private IndexPagerAdapter adapter;
	private View group;
	/**
	 * Selected pager index, saved in onSaveInstanceState and read back in onCreateView. Outside
	 * single-tab mode, 0 is the recommend page and 1 the channel page.
	 */
	private int currentSelect = 0;
	/**
	 * Replaced on every parse of cached or network categories; element 0 is the model given to the
	 * recommend page.
	 */
	private List<PageDataModel> pageDataList = new ArrayList<PageDataModel>();
	/**
	 * Becomes true once the cached categories parse to a non-empty list; after that the network
	 * callbacks refresh the list and the cache but send no further success or fail message.
	 */
	private boolean isCacheDataOk = false;
	private String keySaveCurrentSelect = "saveCurrentSelect";
	private String keySavePageModelData = "savePageModelData";
	/**
	 * Set when onCreateView gets a saved bundle; initPage then keeps the restored currentSelect
	 * and skips its own first recommend load.
	 */
	private boolean isSavedInstanceState = false;
	private String firstCacheCateId = "";
	private String netRequestFirstCacheCateId = "";
	private Tips mTips;
	private static final int MSG_CATE_SUCCESS = 1;
	private static final int MSG_CATE_FAIL = 2;
	private static final int MSG_PULL_DOWN_TIP_HIND = 3;

	private BasePageFragmentV2 recommendFragment;
	private IndexPager channelFragment;
	private OuterSquarePlayFragment mOuterSquarePlayFragment;
	private PullDownRefreshAnimation refreshAnimation;
	private List<Fragment> mFragmentList;
	/**
	 * Measured in onViewCreated and handed to the floating player through updateTab and
	 * onViewCreated.
	 */
	private int topTitleHeight;
	//统计：页面显示时间
	private long pageStartTimeStamp;

	/**
	 * 首页暂停页面离开首页的时间
	 */
	private long lastOutActionTime = 0L;

	/**
	 * 首页暂停后返回，与离开超过15分钟一起决定是否刷新
	 */
	private boolean isPauseBack = false;

	/**
	 * 首页隐藏后返回，与离开超过15分钟一起决定是否刷新
	 */
	private boolean isHiddenBack = false;

	/**
	 * 首页是否正当前Fragment内
	 */
	private boolean mIsUserVisible = true;

	/**
	 * The floating player is added under this tag, so after re-creation the existing instance can
	 * be found and reused instead of a second one being made.
	 */
	private final String FLOAT_PLAY_FRAGMENT = "float_play_fragment_impl";

	/**
	 * Handles both swipes and setCurrentItem calls coming from the tab labels.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The single-tab pager has one page, so selection changes are ignored.
			if (ThirdPartyConfig.isSingleTabMode()) {
				return;
			}

			// currentSelect still holds the page being left at this point, so its playback is
			// stopped before the new index is stored.
			if (currentSelect == 0) {
				if (currentSelect != 1) {
					if (recommendFragment != null) {
						recommendFragment.safeStopPlay();
					}
				}
			} else {
				if (channelFragment != null) {
					channelFragment.stopMainFragmentPlay();
				}
			}

			// The newly shown page loads its data, the tab labels are updated, and a
			// HomeTabTipEvent tells subscribers whether the recommend page is now in front.
			currentSelect = position;
			//当滑动切换首页一级目录时，加载首页数据。
			if (currentSelect == 0) {
				if (recommendFragment != null) {
					recommendFragment.loadData(isSavedInstanceState);
				}
			} else if (currentSelect == 1) {
				if (channelFragment != null) {
					channelFragment.loadDataForChannel();
				}
			}
			updateTab(currentSelect);

			//通知当前所在的首页tab
			if (currentSelect == 0) {
				EventBus.getDefault().post(HomeTabTipEvent.RECOMMEND_PAGE);
			} else {
				EventBus.getDefault().post(HomeTabTipEvent.OTHER_PAGE);
			}

			Logger2.debug(TAG, "onPageSelected currentSelect = " + currentSelect);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// While the pager scrolls with cache disabled, the floating player re-syncs its
			// position on each scroll callback.
			if (PlayerExtrasBusiness.isCacheDisabled()) {
				if (mOuterSquarePlayFragment != null) {
					mOuterSquarePlayFragment.syncLocation();
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Must run after group is inflated, since all views are looked up in it. Tapping the tab that
	 * is already selected refreshes that page and reports the refresh; tapping the other tab only
	 * switches pages.
	 */
	private void init() {
		mViewPager = (FixedViewPager) group.findViewById(R.id.main_viewpager);
		topTitleView = (RelativeLayout) group.findViewById(R.id.main_top_layout);
		recommendTab = (TextView) group.findViewById(R.id.main_top_tab_recommend);
		channelTab = (TextView) group.findViewById(R.id.main_top_tab_channel);

		if (ThirdPartyConfig.isSingleTabMode()) {
			recommendTab.setVisibility(View.GONE);
			channelTab.setVisibility(View.GONE);
		}

		View searchView = group.findViewById(R.id.main_top_search);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(), SearchActivity.class);
				it.putExtra("from", "1");
				getActivity().startActivity(it);
			}
		});

		recommendTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 再次点击当前tab时刷新并上报统计
				if (currentSelect == 0) {
					clickToPullDownRefresh(true,false);

					PageDataModel pageModel = getCurrentPageData();
					if (pageModel != null) {
						StatisticsManager.getInstance().reportRefreshHomeTop(pageModel.cateId);
					}
				}
				mViewPager.setCurrentItem(0);
			}
		});
		channelTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (currentSelect == 1) {
					clickToPullDownRefresh(true,false);

					PageDataModel pageModel = getCurrentPageData();
					if (pageModel != null) {
						StatisticsManager.getInstance().reportRefreshHomeTop(pageModel.cateId);
					}
				}
				mViewPager.setCurrentItem(1);
			}
		});
		mViewPager.addOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Looks for a player already held by the child FragmentManager, as after state restore, before
	 * creating a new one; replace with the tag keeps a single player in the container.
	 */
	private void initFloatPlayFragment() {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (mOuterSquarePlayFragment == null) {
			Fragment fragment = manager.findFragmentByTag(FLOAT_PLAY_FRAGMENT);
			if (fragment instanceof OuterSquarePlayFragment) {
				mOuterSquarePlayFragment = (OuterSquarePlayFragment) fragment;
			}
		}

		if (mOuterSquarePlayFragment == null) {
			mOuterSquarePlayFragment = new OuterSquarePlayFragment();
		}
		mOuterSquarePlayFragment.currentTab = 1;
		transaction.replace(R.id.kg_float_play_fragment_container, mOuterSquarePlayFragment,
		        FLOAT_PLAY_FRAGMENT);
		transaction.commit();
	}

	/**
	 * 主页获取栏目信息成功后需要初始化首页及频道。
	 * */
	private void initPage() {
		// With no categories the pager is left empty; a later success message calls this again.
		if (pageDataList == null || pageDataList.isEmpty()) {
			return;
		}

		mFragmentList = new ArrayList<>();

		// After a restore, the child manager already holds the restored page fragments, so they
		// are picked up here and reused rather than new ones being created.
		List<Fragment> allFragmentList = getChildFragmentManager().getFragments();
		Fragment tempFragment;
		if (allFragmentList != null && !allFragmentList.isEmpty()) {
			for (int i = 0; i < allFragmentList.size(); i++) {
				tempFragment = allFragmentList.get(i);
				if (!ThirdPartyConfig.isSingleTabMode()
				        && tempFragment instanceof BasePageFragmentV2) {
					recommendFragment = (BasePageFragmentV2) tempFragment;
				}
				if (tempFragment instanceof IndexPager) {
					channelFragment = (IndexPager) tempFragment;
				}
			}
		}

		if (!ThirdPartyConfig.isSingleTabMode()) {
			if (recommendFragment == null) {
				recommendFragment = new BasePageFragmentV2();
			}
			// The recommend page always shows the first category.
			recommendFragment.setPageDataModel(pageDataList.get(0));
			recommendFragment.setOuterSquarePlayCooperation(mOuterSquarePlayFragment);
		}

		if (channelFragment == null) {
			channelFragment = new IndexPager();
		}
		channelFragment.setOuterSquarePlayFragment(mOuterSquarePlayFragment);

		if (!ThirdPartyConfig.isSingleTabMode()) {
			mFragmentList.add(recommendFragment);
		}
		mFragmentList.add(channelFragment);

		//下面代码一定要在setAdapter方法前执行。
		if (adapter == null) {
			adapter = new IndexPagerAdapter(getChildFragmentManager());
		}

		mViewPager.setOffscreenPageLimit(1);
		adapter.setFragmentList(mFragmentList);
		// The adapter is attached only once; later calls only swap its fragment list and notify
		// it.
		if (mViewPager != null && mViewPager.getAdapter() == null) {
			mViewPager.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "initPage isSavedInstanceState = " + isSavedInstanceState);
		}
		// A fresh start always opens on the first page; only a restore keeps the saved index.
		if (!isSavedInstanceState) {
			currentSelect = 0;
		}

		updateTab(currentSelect);

		if (mViewPager != null && mViewPager.getCurrentItem() != currentSelect && currentSelect != -1) {
			mViewPager.setCurrentItem(currentSelect);
		}

		// On a fresh start the recommend page is loaded here with false; otherwise loading comes
		// from onPageSelected or from onBasePagePrepareOk with true.
		if (!ThirdPartyConfig.isSingleTabMode() && !isSavedInstanceState
		        && currentSelect == 0) {
			if (recommendFragment != null) {
				recommendFragment.loadData(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Logger2.isDebug()) {
			Logger2.debug("MainFragment", "onCreateView savedInstanceState = " + savedInstanceState);
		}
		// A non-null bundle means the fragment is being rebuilt, so the saved tab index is used in
		// place of 0.
		if (savedInstanceState != null) {
			currentSelect = savedInstanceState.getInt(keySaveCurrentSelect, 0);
			isSavedInstanceState = true;
			if (Logger2.isDebug()) {
				Logger2.debug(TAG, "onCreateView savedInstanceState currentSelect = " + currentSelect);
			}
		}

		// group is kept across view re-creation, so inflation, player setup, listener setup and
		// the category request happen only for the first view. EventBus registration below runs on
		// every call and is balanced by the unregister in onDestroyView.
		if (group == null) {
			group = inflater.inflate(R.layout.kg_float_player_viewpager_new,
			        container, false);

			mTips = (Tips) group.findViewById(R.id.main_tips);
			mTips.setTipCallback(this);
			mTips.setStyle(true);

			initFloatPlayFragment();

			init();
			requestVideoList();
		}
		EventBus.getDefault().register(this);
		return group;
	}

	/**
	 * 初始化栏目信息，
	 */
	private void requestVideoList() {

		// The cached category JSON lets pages build at once; the network request below is sent
		// whether or not the cache was usable.
		String cacheStr = SettingsManager.getInstance().getString("KgIndexCate", null);
		Logger2.debug(TAG, "requestVideoList cache = " + cacheStr);

		// Only an empty cache shows the loading tip; cached JSON that fails to parse shows no tip,
		// and the outcome then depends on the network request.
		if (TextUtils.isEmpty(cacheStr)) {
			mTips.showTip(Tips.TipType.LoadingTip);
		} else {
			JSONObject object;
			try {
				object = new JSONObject(cacheStr);
				pageDataList = CardParser.parseCategories(object, false);
				if (pageDataList != null && !pageDataList.isEmpty()) {
					isCacheDataOk = true;
					mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
				}
			} catch (JSONException e) {
				isCacheDataOk = false;
			}
		}

		RequestManager.getInstance().getRequestQueue().add(new JsonObjectRequest(
				ApiUrls.INDEX_CATE_URL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response replaces pageDataList even when the cached list already
						// built the pages, so getCurrentPageData sees the newer categories. The
						// raw response is cached only when it parses to a non-empty list, so an
						// empty reply never overwrites a good cache.
						pageDataList = CardParser.parseCategories(response, false);
						if (pageDataList != null && !pageDataList.isEmpty()) {
							SettingsManager.getInstance().putString("KgIndexCate",
									response.toString());
							if (!isCacheDataOk) {
								mWorkerHandler.sendEmptyMessage(MSG_CATE_SUCCESS);
							}
						} else {
							if (!isCacheDataOk) {
								mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isCacheDataOk) {
							mWorkerHandler.sendEmptyMessage(MSG_CATE_FAIL);
						}
					}
				}));
	}

	@Override
	protected void handleMessageImpl(Message msg) {
		// Messages can arrive after the fragment is detached; getString and the child fragment
		// manager need it attached, so such messages are dropped.
		if (!isAdded()) {
			return;
		}
		switch (msg.what) {
			case MSG_CATE_SUCCESS:
				mTips.showTip(Tips.TipType.HideTip);
				initPage();
				break;
			case MSG_CATE_FAIL:
				mTips.showTip(Tips.TipType.Retry, getActivity().getString(R.string.tip_fetch_net_data_fail)+", "+getString(R.string.tip_click_to_update));
				break;

			default:
				break;
		}

		// App start is reported as finished on success and on failure alike.
		if (msg.what == MSG_CATE_FAIL || msg.what == MSG_CATE_SUCCESS) {
			StatisticsManager.getInstance().reportAppStartFinish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (Logger2.isDebug()) {
			Logger2.info(TAG, "----> onPause ");
		}

		// The exit time is saved before the display time is closed, both under the same SDK-mode
		// check.
		saveExitIndexPagerTime();

		calculatePageDisplayTime();
	}

	/**
	 * 首页刷新完成后显示或关闭下拉提示
	 */
	@Subscribe
	public void onRecommendTip(HomeTabTipEvent event) {
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "event = "+event);
		}

		// The first automatic refresh that completes shows the pull-down tip once; a refresh by
		// hand dismisses it and sets the same flag, so it is not shown again.
		if (event == HomeTabTipEvent.INDEX_REFRESH_COMPLETE) {
			startPullTipAnim();
		} else if (event == HomeTabTipEvent.INDEX_REFRESH_COMPLETE_BY_HAND) {
			if (refreshAnimation != null) {
				SettingsManager.getInstance().putBoolean("kgIndexPullDownTip", true);
				refreshAnimation.dismiss();
			}
		}
	}

	@Subscribe
	public void onBasePagePrepareOk(BasePageEvent event) {
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "event = BasePageEvent");
		}

		// Only events with a source of 4096 and a command of 16 are handled; the load runs only
		// when the recommend tab is selected and the event's category matches the first category.
		if (event.getFrom() != 4096) {
			if (Logger2.isDebug()) {
				Logger2.info(TAG, "event = BasePageEvent not from recommend so ignore");
			}
			return;
		}

		if (event.getCmd() == 16) {
			IBasePageFragment basePageFragment = event.getBasePageFragment();
			PageDataModel pageDataModel = event.getPageDataModel();

			PageDataModel indexPageDataModel = null;
			if (pageDataList != null && !pageDataList.isEmpty()) {
				indexPageDataModel = pageDataList.get(0);
			}

			if (pageDataModel != null 	&& basePageFragment != null
				&&  indexPageDataModel != null) {
				if (currentSelect == 0) {
					if (indexPageDataModel.cateId.equals(pageDataModel.cateId)) {
						if (Logger2.isDebug()) {
							Logger2.debug(TAG, "onBasePagePrepareOk execute load data");
						}
						basePageFragment.loadData(true);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "----> onResume ");
		}

		// Passing false marks this as a return from pause rather than from being hidden.
		accessIndexPager(false);

		//用于计算首页显示的时长
		pageStartTimeStamp = System.currentTimeMillis();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Before layout the bar reports height 0, so it is measured with UNSPECIFIED specs to get
		// its natural height.
		if (topTitleView.getMeasuredHeight() == 0) {
			int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			topTitleView.measure(width, height);
		}
		topTitleHeight = topTitleView.getMeasuredHeight();

		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "onViewCreated viewPagerTabStripHeight = " + topTitleHeight);
		}
		if (mOuterSquarePlayFragment != null) {
			mOuterSquarePlayFragment.viewPagerTabStripHeight = topTitleHeight;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "----> onHiddenChanged hidden = "
					+ hidden + " ,mIsUserVisible = " + mIsUserVisible);
		}

		// Only the child page currently in front is told about the change.
		if (recommendFragment != null && currentSelect == 0) {
			recommendFragment.onHiddenChanged(hidden);
		} else if (channelFragment != null
		        && (currentSelect == 1 || ThirdPartyConfig.isSingleTabMode())) {
			channelFragment.onHiddenChanged(hidden);
		}

		// When hiding, the exit time is saved before mIsUserVisible turns false, because
		// saveExitIndexPagerTime acts only while it is true; when showing, it turns true first for
		// the same reason in accessIndexPager.
		if (hidden) {
			isHiddenBack = true;
			saveExitIndexPagerTime();

			mIsUserVisible = !hidden;

			calculatePageDisplayTime();
		} else {
			mIsUserVisible = !hidden;

			accessIndexPager(true);
			isHiddenBack = false;

			pageStartTimeStamp = System.currentTimeMillis();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Repeats the whole load, cache read included, so a cache saved since the failure is used at
	 * once.
	 */
	@Override
	public void onRequestRetry() {
		requestVideoList();
	}

	@Override
	public void cmd(int arg0, Object... arg1) {
	}

	@Override
	public void onRequestJump() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Stops playback on whichever page is in front; nothing happens before the adapter has pages.
	 */
	public void stopMainFragmentPlay() {
		if (adapter != null && adapter.getCount() > 0) {
			if (!ThirdPartyConfig.isSingleTabMode() && currentSelect == 0) {
				if (recommendFragment!= null) {
					recommendFragment.safeStopPlay();
				}
			} else {
				channelFragment.stopMainFragmentPlay();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (mViewPager != null) {
			if (!ThirdPartyConfig.isSingleTabMode() && currentSelect == 0) {
				if (mOuterSquarePlayFragment != null) {
					if (mOuterSquarePlayFragment.onBackPressed()) {
						return true;
					}
				}
			}

			if (adapter != null && adapter.getCount() > 0) {
				if (!ThirdPartyConfig.isSingleTabMode() && currentSelect == 0) {
					if (recommendFragment!= null) {
						if (recommendFragment instanceof IBasePageFragment) {
							return recommendFragment.onBackPressed();
						}
					}
				} else {
					if (channelFragment != null) {
						return channelFragment.onBackPressed();
					}
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(keySaveCurrentSelect, currentSelect);
	}

	/**
	 * Returns false when no categories are loaded, and true otherwise, even when the target page
	 * is null. firstTabTrigger is only logged here, and the channel page always receives false.
	 */
	public boolean clickToPullDownRefresh(boolean endActTrigger, boolean firstTabTrigger) {
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "clickToPullDownRefresh toFirstTab = " + firstTabTrigger
					+ " , currentSelect = " + currentSelect);
		}
		if (!(pageDataList == null || pageDataList.isEmpty())) {
			if (ThirdPartyConfig.isSingleTabMode()) {
				if (channelFragment != null) {
					channelFragment.clickToPullDownRefresh(endActTrigger, false);
				}
			} else if (currentSelect == 0) {
				if (recommendFragment != null) {
					recommendFragment.clickToPullDownRefresh(endActTrigger);
				}
			} else {
				if (channelFragment != null) {
					channelFragment.clickToPullDownRefresh(endActTrigger, false);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Reports a tab visit on every call, re-selecting the same tab included, and passes the top
	 * bar height to the player used by the selected page.
	 */
	private void updateTab(int page) {
		currentSelect = page;

		recommendTab.setSelected(page == 0);
		channelTab.setSelected(page == 1);

		StatisticsManager.getInstance().reportIndexTabVisit(currentSelect);

		// 把顶部标题栏高度传给当前页使用的浮窗播放器
		if (ThirdPartyConfig.isSingleTabMode()) {
			if (channelFragment != null) {
				channelFragment.setOuterSquarePlayFragmentTabStripHeight(topTitleHeight);
			}
		} else if (currentSelect == 0) {
			mOuterSquarePlayFragment.viewPagerTabStripHeight = topTitleHeight;
		} else if (currentSelect == 1) {
			if (channelFragment != null) {
				channelFragment.setOuterSquarePlayFragmentTabStripHeight(topTitleHeight);
			}
		}

	}

	public int getCurrentSelect() {
		return currentSelect;
	}

	/**
	 * Returns null until initPage has created the adapter; the recommend page maps to element 0,
	 * the channel page answers for itself.
	 */
	public PageDataModel getCurrentPageData() {
		if (adapter != null) {
			if (currentSelect == 0) {
				return pageDataList != null && pageDataList.size() > 0 ? pageDataList.get(0) : null;
			} else if (channelFragment != null) {
				return channelFragment.getCurrentPageData();
			}
		}

		return null;
	}

	/**
	 * The flag is stored before inflating, so the tip appears at most once across launches; it is
	 * also skipped whenever AppHelper reports tips as suppressed.
	 */
	private void startPullTipAnim() {
		if (SettingsManager.getInstance().getBoolean("kgIndexPullDownTip", false)) {
			return ;
		}

		if (AppHelper.isTipSuppressed()) {
			return ;
		}

		SettingsManager.getInstance().putBoolean("kgIndexPullDownTip", true);
		ViewStub stub = (ViewStub) group.findViewById(R.id.main_pull_down_tip_stub_new);
		if (stub != null) {
			refreshAnimation = (PullDownRefreshAnimation) stub.inflate();
		}
	}

	/**
	 * 用户访问IndexPager时的行为
	 * @param isBackCall 是否由页面重新显示(onHiddenChanged)触发
	 */
	private void accessIndexPager(boolean isBackCall) {
		// The limit 90 * 10000 ms is 900,000 ms, or 15 minutes. Example: leaving at time T and
		// returning at T + 16 minutes gives 960,000 ms > 900,000, so the page refreshes. A refresh
		// also needs isPauseBack or isHiddenBack to be set, and both flags are cleared only when a
		// refresh runs.
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "accessIndexPager 是否为AcmeSDK = " + AppHelper.isSdkMode() +
					" ,mIsUserVisible = " + mIsUserVisible);
		}

		if (AppHelper.isSdkMode() && mIsUserVisible) {
			//获取上次离开首页的时间
			lastOutActionTime = SettingsManager.getInstance().getLong("kgLastExitTime", 0L);
			boolean isBackNeedUpdate = (System.currentTimeMillis() - lastOutActionTime) > 90 * 10000L
					? true :false;

			if (Logger2.isDebug()) {
				Logger2.info(TAG, "access isBackNeedUpdate = " + isBackNeedUpdate + " ,isPauseBack = "
						+ isPauseBack + ",isHiddenBack ="
						+ isHiddenBack + ",间隔时间 = " + (System.currentTimeMillis() - lastOutActionTime));
			}

			if (isPauseBack || isHiddenBack) {
				if (isBackNeedUpdate) {
					if (Logger2.isDebug()) {
						Logger2.info(TAG, "离开首页时长超过15分钟，触发自动下拉更新操作 indexPager = ");
					}
					// 离开首页时长超过15分钟，触发自动下拉更新操作
					clickToPullDownRefresh(false, isBackCall);

					isPauseBack = false;
					isHiddenBack = false;
				}
			}
		}
	}

	/**
	 * 用户离开IndexPager时的行为
	 */
	private void saveExitIndexPagerTime() {
		if (Logger2.isDebug()) {
			Logger2.info(TAG, "saveExitIndexPagerTime 是否为AcmeSDK = " + AppHelper.isSdkMode() +
					" ,mIsUserVisible = " + mIsUserVisible);
		}

		if (AppHelper.isSdkMode() && mIsUserVisible) {
			SettingsManager.getInstance().putLong("kgLastExitTime", System.currentTimeMillis());

			if (Logger2.isDebug()) {
				Logger2.info(TAG, "save lastOutActionTime = " + lastOutActionTime);
			}

			isPauseBack = true;
		}
	}

	/**
	 * 计算首页显示时长，用于统计
	 */
	private void calculatePageDisplayTime() {
		// Resetting the start to 0 means a second pause or hide without a new start adds nothing
		// twice.
		if (AppHelper.isSdkMode() && pageStartTimeStamp > 0) {
			long pageDisplayTime = System.currentTimeMillis() - pageStartTimeStamp;
			StatisticsManager.getInstance().addPageDisplayTime(pageDisplayTime);
			pageStartTimeStamp = 0L;
		}
	}

	/**
	 * Only the floating player's state is checked; without one, false is returned.
	 */
	public boolean isVideoPlaying() {
		if (mOuterSquarePlayFragment != null)
			return mOuterSquarePlayFragment.isVideoPlaying();
		return false;
	}
}

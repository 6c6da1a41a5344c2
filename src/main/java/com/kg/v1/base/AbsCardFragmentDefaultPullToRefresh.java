/*
 * Drives a pull-to-refresh card list. A DataRequest fetches pages, dealWithData parses each
 * response and posts it to the worker handler, and afterDealWithData merges it into the adapter,
 * sets the tip and footer, and ends the refresh. Subclasses supply the adapter, the parsing, the
 * header and the retry, load-more and pull-mode switches. The flags isRefreshData and
 * isLoadMoreData decide which request may start and how its result is merged, and results clear
 * them again. onCreateView needs mView already inflated, since it finds the list and tips inside
 * it.
 */
package com.kg.v1.base;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.util.Unobfuscatable;
import com.kg.v1.logic.DataRequest;
import com.kg.v1.pulltorefresh.PullToRefreshBase;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.kg.v1.toast.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.briledex.v1.log.Logger2;

import java.util.List;

import video.perfection.com.commonbusiness.R;
import video.perfection.com.commonbusiness.card.CardAdapter;
import video.perfection.com.commonbusiness.card.CardData;

public abstract class AbsCardFragmentDefaultPullToRefresh<A extends CardAdapter, D extends CardData>
		extends AbsHandlerFragment implements Unobfuscatable,
		DataRequest.RequestCooperation, PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnLastItemVisibleListener,
		com.kg.v1.view.Tips.TipCallback {
	private final String TAG = "AbsCardFragmentDefaultPullToRefresh";
	protected static final int MSG_REFRESH_COMPLETE_TIP_DELAY_TIME = 30;
	/**
	 * Delay in milliseconds for posting a parsed list; zero still queues it, so merging runs on
	 * the handler's thread after the current message instead of inside dealWithData.
	 */
	protected static final int MSG_REFRESH_COMPLETE_DELAY_TIME = 0;
	protected static final int MSG_REFRESH_HIDE_TIP_DELAY_TIME = 1500;
	protected static final int MSG_AFTER_DEAL_WITH_DATA = 9;
	private static final int MSG_REFRESH_COMPLETE = 16;

	protected View mView;
	protected com.kg.v1.view.Tips mTips;
	protected A mCardAdapter;
	protected PullToRefreshListView mListView;
	protected ListView baseListView;
	protected DataRequest mDataRequest;
	protected View mFooterRefreshView;
	protected TextView mFooterRefreshViewTx;
	/**
	 * isLoadMoreData blocks another load-more while true, and setActive and setNoMoreData also set
	 * it, so it marks the footer as busy or finished; isNoSubscribe turns load-more off;
	 * isRefreshData blocks a second pull-down until MSG_REFRESH_COMPLETE or an empty result clears
	 * it.
	 */
	protected boolean isLoadMoreData, isNoSubscribe, isRefreshData;
	/**
	 * When true, a refresh keeps the old items and addItems receives isRefreshData to place the
	 * new page, instead of the list being cleared first.
	 */
	protected boolean mEnableCanAddToHead;

	/**
	 * When false, onCreateView builds the list without starting the first request; it must be set
	 * through setNeedRequest before the view is created.
	 */
	private boolean isNeedRequest = true;
	protected boolean isShowTip = true;

	/**
	 * Page number read from mDataRequest just before a refresh or load-more starts.
	 */
	protected int pageCache = 1;

	/**
	 * Subclasses return true to show the no-more-data footer after each successful page.
	 */
	public boolean noMoreDataTip() {
		return false;
	}

	@Override
	public void cmd(int command, Object... args) {
	}

	public AbsCardFragmentDefaultPullToRefresh() {
		mEnableCanAddToHead = false;
	}

	/**
	 * 是否允许向首页数据顶部插入新数据
	 * 
	 * @param enable
	 *            true or false
	 */
	public void enableToAddHead(boolean enable) {
		mEnableCanAddToHead = enable;
	}

	protected abstract A createCardAdapter();

	protected abstract boolean isCanRetry();

	protected abstract List<D> parse(String result);

	/**
	 * 解析数据并交给handler处理，有数据时返回1
	 *
	 */
	@Override
	public final int dealWithData(String result) {
		// Returns 1 for a non-empty parsed list and 0 otherwise, including when the fragment is
		// detached, where nothing is parsed or posted; null and empty lists are still posted so
		// afterDealWithData can tell failure from no data.
		int num = 0;
		if (isAdded()) {
			List<D> list = parse(result);
			if (list != null && !list.isEmpty()) {
				num = 1;
			}
			Message msg = mWorkerHandler.obtainMessage(MSG_AFTER_DEAL_WITH_DATA);
			msg.obj = list;
			mWorkerHandler.sendMessageDelayed(msg, MSG_REFRESH_COMPLETE_DELAY_TIME);
		}
		return num;
	}

	protected void afterDealWithData(List<D> list) {
		Logger2.debug(TAG, "afterDealWithData isRefreshData = " + isRefreshData);
		// Example: a pull-down returns 10 items with head insertion off, so the adapter is
		// cleared, the pre-cache hook runs, the 10 items are added, the tip is hidden and
		// MSG_REFRESH_COMPLETE is queued.
		if (list != null && !list.isEmpty()) {
			if (isRefreshData && !mEnableCanAddToHead) { // 一般下拉刷新（如频道），清空旧数据
				mCardAdapter.clearItems();
			}

			// 下拉刷新数据成功，或者原始列表数据为空的情况下
			if (isRefreshData || mCardAdapter.getCount() == 0) {
				// Runs before the items are added, so the hook sees an adapter that was just
				// cleared or was empty.
				onRefreshDataFinishForPreCache();
			}

			// 增加数据
			mCardAdapter.addItems(list, isRefreshData);

			mTips.showTip(com.kg.v1.view.Tips.TipType.HideTip);

			// A successful page clears the load-more gate and hides the footer, unless
			// setNoSubscribe has switched load-more off.
			if (!isNoSubscribe) {
				if (isLoadMoreData) {
					setPullUpRefreshComplete();
				}
			}

			if (noMoreDataTip()) {
				setNoMoreData(true);
			}
		} else {
			// A non-null empty result on an empty list means there is no content, so isShowTip
			// goes false and onRequestFail shows the getTipType tip instead of a retry; it stays
			// false until setShowTip(true).
			if (null != list && null != mCardAdapter && list.isEmpty() && mCardAdapter.isEmpty()) {
				setShowTip(false);
			}
			// A null list means the request failed; a non-null one means it returned nothing.
			onRequestFail(null != list);
		}

		if (isRefreshData) {
			// Empty or failed results end the refresh at once; otherwise the end is posted and
			// runs after this message, and isRefreshData stays true until then, so
			// onPullDownToRefresh cannot start a second refresh.
			if (list == null || (list != null && list.isEmpty())) {
				// 数据为空时直接结束刷新
				mListView.onRefreshComplete();
				isRefreshData = false;
			} else {
				mWorkerHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
			}
		}
	}

	protected void onRefreshDataFinishForPreCache() {
	}

	@Override
	protected void handleMessageImpl(Message msg) {
		// Messages can arrive after detach; dropping them keeps afterDealWithData and
		// onRequestFail from calling getActivity or getString without an activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		switch (msg.what) {
		case MSG_AFTER_DEAL_WITH_DATA:
			List<D> list = (List<D>) msg.obj;
			afterDealWithData(list);
			break;
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			isRefreshData = false;
			break;
		}
	}

	/**
	 * 加载失败放到此回调中
	 * @param hasData 请求是否返回了列表（列表为空）
	 */
	private void onRequestFail(boolean hasData) {
		// With an empty list the tip view covers the screen: a retry tip when isShowTip holds and
		// the subclass allows retry, plain failure text otherwise; with isShowTip off, getTipType
		// decides and text is given only for SimpleTextTip.
		if (mCardAdapter.getCount() == 0) {
			if (isShowTip) {
				if (isCanRetry()) {
					mTips.showTip(com.kg.v1.view.Tips.TipType.Retry, getActivity().getString(R.string.tip_fetch_net_data_fail)
							+ ", " + getString(R.string.tip_click_to_retry));
				} else {
					mTips.showTip(com.kg.v1.view.Tips.TipType.SimpleTextTip, getActivity().getString(R.string.tip_fetch_net_data_fail));
				}
			} else {
				mTips.showTip(getTipType(), getTipType() == com.kg.v1.view.Tips.TipType.SimpleTextTip ? getActivity().getString(
						R.string.tip_no_data) : null);
			}
		} else {
			// With items already shown, an empty page marks the end of the data, while a failed
			// page shows a toast and a failure footer and clears the gate so reaching the end
			// again retries.
			if (hasData) {
				setNoMoreData(true);
			} else {
				ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.tip_fetch_net_data_fail));
				setLoadMoreDataFail();
			}
		}
	}

	protected abstract boolean isCanLoadMore();

	protected abstract boolean isPullModeBoth();

	/** 子类是否需要重写，并且使其返回初始tip格式 */
	protected com.kg.v1.view.Tips.TipType getTipType() {
		return com.kg.v1.view.Tips.TipType.SimpleTextTip;
	}

	/** 头tip是否需要隐藏 */
	protected void hideTipTx(boolean show) {
	}

	protected boolean tipShouldCover() {
		return false;
	}

	protected abstract View createHeaderView();

	/**
	 * Builds the list in a fixed order: tips start in loading state, then mode, header, footer,
	 * adapter, the first request, and only then the refresh listeners.
	 */
	protected final void onCreateView() {
		mListView = (PullToRefreshListView) mView.findViewById(getListViewId());
		mListView.setForFollow(true);
		// The image loader pauses while the list scrolls or flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		baseListView = mListView.getRefreshableView();
		// 去掉分割线
		baseListView.setDivider(null);

		mTips = (com.kg.v1.view.Tips) mView.findViewById(R.id.tips);
		mTips.showTip(com.kg.v1.view.Tips.TipType.LoadingTip);
		if (tipShouldCover()) {
			mTips.setStyle(true);
		}
		mTips.setTipCallback(this);
		isLoadMoreData = false;

		// Even in both mode only pull-down is enabled; more pages come from onLastItemVisible and
		// the footer, not the pull-up gesture.
		if (isPullModeBoth()) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// Header and footer are added before setAdapter, which ListView requires on older platform
		// versions.
		View header = createHeaderView();
		if (header != null) {
			baseListView.addHeaderView(header, null, true);
		}

		// 如果可以上拉加载，加入footer view
		if (isCanLoadMore()) {
			mFooterRefreshView = View.inflate(getActivity(), R.layout.widget_refresh_layout_footer, null);
			mFooterRefreshViewTx = (TextView) mFooterRefreshView.findViewById(R.id.refresh_footer_status_tx);
			updateFooterView(mFooterRefreshViewTx);
			mFooterRefreshView.setVisibility(View.GONE);
			baseListView.addFooterView(mFooterRefreshView, null, false);
			// setActive(true) sets isLoadMoreData, so load-more stays blocked until the first page
			// arrives and afterDealWithData calls setPullUpRefreshComplete.
			setActive(true);
		} else {
			setActive(false);
		}

		mCardAdapter = createCardAdapter();
		mListView.setAdapter(mCardAdapter);

		if (isNeedRequest) {
			requestData();
		}

		// refresh listener
		mListView.setOnRefreshListener2(this);
		mListView.setOnLastItemVisibleListener(this);
	}

	protected void updateFooterView(TextView footerTx) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests so no response is parsed for a destroyed fragment.
		if (mDataRequest != null) {
			mDataRequest.cancelRequests();
		}
	}

	/*----------------------Pull To Refresh Listener Override Start--------------------*/
	@Override
	public void onPullDown() {
		hideTipTx(true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		Logger2.debug(TAG, "onPullDownToRefresh");
		if (!isRefreshData) {
			isRefreshData = true;
			isLoadMoreData = false;
			// Refresh can start before any request exists, so the request is created here too; the
			// page is reset to 1 before requesting.
			if (mDataRequest == null) {
				mDataRequest = new DataRequest(this);
			}
			pageCache = mDataRequest.getPage();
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
	public void onLastItemVisible() {
		Logger2.debug(TAG, "onLastItemVisible isLoadMoreData = " + isLoadMoreData + " ,isNoSubscribe = " + isNoSubscribe);
		// The footer exists only when isCanLoadMore returned true, so without it scrolling to the
		// end never requests.
		if (!isLoadMoreData && !isNoSubscribe && mFooterRefreshView != null) {
			isLoadMoreData = true;
			pageCache = mDataRequest.getPage();
			requestData();
			mFooterRefreshViewTx.setText(R.string.loading);
			mFooterRefreshView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改没有更多数据状态回调
	 * 
	 * @param isLoadMoreData
	 */
	public void setNoMoreData(boolean isLoadMoreData) {
		// Passing true marks the end of the data: the gate stays set, so onLastItemVisible does
		// nothing, and the footer shows the no-more-data text.
		this.isLoadMoreData = isLoadMoreData;
		if (isLoadMoreData && mFooterRefreshView != null) {
			mFooterRefreshViewTx.setText(R.string.tip_no_more_data);
			mFooterRefreshView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改数据截取状态回调
	 * 
	 * @param isNoSubscribe
	 */
	public void setNoSubscribe(boolean isNoSubscribe) {
		this.isNoSubscribe = isNoSubscribe;
		if (this.isNoSubscribe) {
			mFooterRefreshViewTx.setText(R.string.tip_no_more_data);
			mFooterRefreshView.setVisibility(View.VISIBLE);
		}
	}

	public void setActive(boolean active) {
		// Sets the load-more gate directly: true blocks load-more, false allows it; the footer is
		// hidden either way.
		isLoadMoreData = active;
		if (mFooterRefreshView != null) {
			mFooterRefreshView.setVisibility(View.GONE);
		}
	}

	public void setPullUpRefreshComplete() {
		isLoadMoreData = false;
		if (!isLoadMoreData) {
			mFooterRefreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载失败，可再次重试
	 */
	public void setLoadMoreDataFail() {
		// Clears the gate so the next time the last item becomes visible the page is requested
		// again.
		isLoadMoreData = false;
		mFooterRefreshViewTx.setText(R.string.tip_fetch_net_data_fail);
		mFooterRefreshView.setVisibility(View.VISIBLE);
	}

	/*-----------------------Pull To Refresh Listener Override End--------------------*/

	/*---------------------------DataRequest RequestCooperation Override Start-------------------------*/
	@Override
	public void onRequestRetry() {
		// Shows the loading tip again and hides the footer before re-requesting.
		mTips.showTip(com.kg.v1.view.Tips.TipType.LoadingTip);
		// 重试时，pullupview隐藏
		if (mFooterRefreshView != null) {
			mFooterRefreshView.setVisibility(View.GONE);
		}
		requestData();
	}

	@Override
	public void onRequestJump() {

	}

	protected int getListViewId() {
		return R.id.list_view;
	}

	/**
	 * Creates the request lazily with this fragment as its RequestCooperation; refresh, load-more
	 * and retry all go through here.
	 */
	protected final void requestData() {
		if (mDataRequest == null) {
			mDataRequest = new DataRequest(this);
		}
		mDataRequest.loadFirstPage();
	}
	/*---------------------------DataRequest RequestCooperation Override End---------------------------*/

	/**
	 * 重置到初始状态
	 */
	protected void resetToInit() {
		// Pending messages are removed first so a parsed list queued before the reset cannot
		// refill the cleared adapter; each part is null-checked because this may run before
		// onCreateView.
		if (mWorkerHandler != null) {
			mWorkerHandler.removeMessages(MSG_AFTER_DEAL_WITH_DATA);
			mWorkerHandler.removeMessages(MSG_REFRESH_COMPLETE);
		}
		if (mTips != null) {
			mTips.showTip(com.kg.v1.view.Tips.TipType.LoadingTip);
		}
		if (mFooterRefreshView != null) {
			mFooterRefreshView.setVisibility(View.GONE);
		}
		if (mCardAdapter != null) {
			mCardAdapter.clearItems();
		}
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		if (mDataRequest != null) {
			mDataRequest.reset();
		}
	}

	protected void setNeedRequest(boolean needRequest) {
		isNeedRequest = needRequest;
	}

	protected void setShowTip(boolean showTip) {
		isShowTip = showTip;
	}

}

/*
 * Binds the card list to the shared CardAdapter and CardItem types, turns on retry, load-more and
 * pull-down by default, and adds helpers that read the ListView's on-screen children.
 * createListView inflates the layout once and reuses it across view recreation, and each EventBus
 * registration it makes is undone in onDestroyView. The find methods read baseListView, so they
 * work only after onCreateView has run.
 */
package com.kg.v1.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.util.ScreenSize;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.PositionedCardView;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 具体推荐内容基类
 * 
 */
public abstract class AbsCardFragmentDefaultPullToRefreshForMain extends
		AbsCardFragmentDefaultPullToRefresh<CardAdapter, CardItem> {

	/**
	 * Tracks the EventBus registration so onDestroyView unregisters only once per registration.
	 */
	private boolean isSubscribed;

	/**
	 * Inflates layoutId and sets the list up the first time; from here until onDestroyView the
	 * fragment hears the default EventBus.
	 */
	protected View createListView(LayoutInflater inflater, ViewGroup container, int layoutId) {
		// The view is kept across onDestroyView, so the list is built only the first time; later
		// calls just return it.
		if (mView == null) {
			mView = inflater.inflate(layoutId, container, false);
			onCreateView();
		}
		isSubscribed = true;
		EventBus.getDefault().register(this);
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isSubscribed) {
			isSubscribed = false;
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected CardAdapter createCardAdapter() {
		// Each adapter gets its own event handler from getCardEventListener, which subclasses may
		// override.
		return new CardAdapter(getActivity(), getCardEventListener());
	}

	protected CardEventListener getCardEventListener() {
		return new CardEventHandler(getActivity());
	}

	/**
	 * A list asks with no category id, retries, loads more and pulls to refresh, with no header,
	 * unless a subclass says otherwise.
	 */
	@Override
	public String getRequestCid() {
		return null;
	}

	@Override
	protected boolean isCanRetry() {
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isPullModeBoth() {
		return true;
	}

	@Override
	protected View createHeaderView() {
		return null;
	}

	/**
	 * 找到当前还在页面内可推荐的Item for Client show，排除正在播放的Item(如果有就传，没有传null)
	 */
	protected List<PositionedCardView> findCurrentDisplayItemForClientShow(
			String playingNid) {
		// The band's bounds are screen y values: with a min side of 1080, 1080*9/32 = 303 by
		// integer division, so a child counts when its top lies at or below the tab strip minus
		// 303 and above the max side minus 303 minus the main tab height.
		int start = baseListView.getFirstVisiblePosition();
		int count = baseListView.getLastVisiblePosition() - start;
		List<PositionedCardView> items = new ArrayList<PositionedCardView>();
		int[] locationOnScreen = new int[2];
		// 可视区间
		int min = -ScreenSize.getMinSide() * 9 / 32
				+ (int) getResources().getDimension(
						R.dimen.kg_pager_sliding_tab_strip_height);
		int max = ScreenSize.getMaxSide() - ScreenSize.getMinSide() * 9 / 32
				- (int) getResources().getDimension(R.dimen.kg_main_tab_height);
		// Child index 0 is the first visible row, so indices 0 to count cover every visible row,
		// header and footer included.
		for (int i = 0; i <= count; i++) {
			View view = baseListView.getChildAt(i);
			if (view instanceof PositionedCardView) {
				PositionedCardView item = (PositionedCardView) view;
				view.getLocationOnScreen(locationOnScreen);
				// 保留可视区间内的视图，排除正在播放内容
				if (locationOnScreen[1] >= min && locationOnScreen[1] < max) {
					// A card is left out only when it is a KgSquarePlay whose video id equals
					// playingNid; with a null playingNid every card in the band is kept.
					if (playingNid == null
							|| item.getCardDataItem().getCardType() != CardType.KgSquarePlay
							|| item.getCardDataItem().getVideo() == null
							|| item.getCardDataItem().getVideo().getVideo() == null
							|| !TextUtils.equals(item.getCardDataItem()
									.getVideo().getVideo().getVideoId(), playingNid)) {
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	/**
	 * 找到可视区域剩余的KgSquarePlay nids
	 */
	protected List<String> findCurrentDisplayItemIdsForPreCache() {
		int start = baseListView.getFirstVisiblePosition();
		// Looks at no more than 8 adapter items from the first visible position: with start 3 and
		// 20 items, indices 3 to 10.
		int count = 8;
		List<String> items = new ArrayList<String>(count);
		List<CardItem> list = ((CardAdapter) mCardAdapter).getItems();
		int size = list.size();
		for (int i = start; i < size && i - start < count; i++) {
			CardItem cardItem = list.get(i);
			if (cardItem.getCardType() == CardType.KgSquarePlay && cardItem.getVideo() != null
					&& cardItem.getVideo().getVideo() != null) {
				items.add(cardItem.getVideo().getVideo().getVideoId());
			}
		}
		return items;
	}

	/**
	 * 查询特定ItemView
	 */
	protected PositionedCardView findSpecialCardItemView(CardItem dataItem) {
		PositionedCardView result = null;
		if (dataItem != null) {
			int start = baseListView.getFirstVisiblePosition();
			int count = baseListView.getLastVisiblePosition() - start;
			for (int i = 0; i <= count; i++) {
				View view = baseListView.getChildAt(i);
				if (view instanceof PositionedCardView) {
					PositionedCardView item = (PositionedCardView) view;
					// Matches by reference, so only the same CardItem object counts.
					if (dataItem == item.getCardDataItem()) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 查询特定的Item并刷新数据
	 */
	protected void findSpecialCardItemViewAndUpdate(CardItem dataItem) {
		PositionedCardView item = findSpecialCardItemView(dataItem);
		if (item != null) {
			item.bindCardData(dataItem);
		}
	}
}

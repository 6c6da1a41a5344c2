/*
 * Keeps scrapped page views in one position-keyed SparseArray per view type, with defaultScrap
 * pointing at the type-0 array. setViewTypeCount must run first because it creates these arrays.
 * addScrapView files a view, and getScrapView returns the view for the exact position or else
 * another view of the same type. scrapActiveViews moves views from the active slots into scrap,
 * then trims each pile to the number of active slots.
 */
package com.kg.v1.friend.recycle;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * 视图回收管理
 */

public class ViewRecycler {
	private SparseArray<View>[] scrapViewsByType;
	private SparseArray<View> defaultScrap;
	private View[] activeViews = new View[0];
	private int[] activeViewTypes = new int[0];
	private int viewTypeCount;

	/**
	 * The fallback is the entry with the largest key, since SparseArray keeps its keys in
	 * ascending order. Either way, the view returned is removed from the pile, and a null or empty
	 * pile gives null. For example, with keys 2 and 5, position 3 returns the view stored at 5.
	 */
	static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
		View result = null;

		int size = scrapViews == null ? 0 : scrapViews.size();
		if (size > 0) {
			//遍历所有加入scrap的view，直到找到一个key为当前position的view
			//如果没有找到，则返回最后一个view
			for (int i = 0; i < size; i++) {
				int fromPosition = scrapViews.keyAt(i);
				// See if we still have a view for this position.
				result = scrapViews.get(fromPosition);
				if (fromPosition == position) {
					scrapViews.remove(fromPosition);
					return result;
				}
			}
			int index = size - 1;
			result = scrapViews.valueAt(index);
			scrapViews.remove(scrapViews.keyAt(index));
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Removes entries from the highest key downward until each pile holds at most
	 * activeViews.length views. A pile already within that size is untouched because scrapExtras
	 * is zero or negative.
	 */
	private void trimScrapViews() {
		final SparseArray<View>[] scrapViewsByType = this.scrapViewsByType;
		final int activeCount = activeViews.length;
		final int typeCount = viewTypeCount;
		for (int j = 0; j < typeCount; j++) {
			SparseArray<View> scrapPile = scrapViewsByType[j];
			if (scrapPile != null) {
				//该类型的views的数量
				final int scrapCount = scrapPile.size();
				//如果超出其中的值则删除较旧的View
				final int scrapExtras = scrapCount - activeCount;
				int last = scrapCount - 1;
				for (int i = 0; i < scrapExtras; i++) {
					scrapPile.remove(scrapPile.keyAt(last));
					--last;
				}
			}
		}
	}

	View getScrapView(int position, int viewType) {
		// With one type, every view lives in defaultScrap and viewType is not consulted. With
		// several types, an out-of-range type yields null rather than an exception.
		if (viewTypeCount == 1) {//如果只有一个类型呢的情况
			return retrieveFromScrap(defaultScrap, position);
		} else if (viewType >= 0 && viewType < scrapViewsByType.length) {
			return retrieveFromScrap(scrapViewsByType[viewType], position);
		}
		return null;
	}

	/**
	 * 将所有生效的View移入scrapView列表中
	 */
	void scrapActiveViews() {
		final View[] activeViews = this.activeViews;
		final int[] activeViewTypes = this.activeViewTypes;
		final boolean multipleScraps = viewTypeCount > 1;

		SparseArray<View> scrapViews = defaultScrap;

		//从最后一个元素开始遍历
		for (int i = activeViews.length - 1; i >= 0; i--) {
			final View victim = activeViews[i];
			if (victim != null) {
				final int whichScrap = activeViewTypes[i];
				//重新赋值为null
				activeViews[i] = null;
				activeViewTypes[i] = -1;
				//如果type不合法，跳过此项
				if (!hasValidType(whichScrap)) {
					// Do not move views that should be ignored
					continue;
				}
				//将View从Active队列移入Scrap队列
				if (multipleScraps) {
					scrapViews = scrapViewsByType[whichScrap];
				}
				// Entries moved here are keyed by the active slot index i, not by adapter
				// position.
				scrapViews.put(i, victim);
				// Clearing the accessibility delegate needs API 14, hence the version check.
				if (Build.VERSION.SDK_INT >= 14) {
					victim.setAccessibilityDelegate(null);
				}
			}
		}
		//检查scrap队列的边界，不能超出activeView
		trimScrapViews();
	}

	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}
		// All piles are replaced, so any views scrapped earlier are dropped.
		SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<View>();//存储不同类别的Item
		}
		this.viewTypeCount = viewTypeCount;
		defaultScrap = scrapViews[0];
		scrapViewsByType = scrapViews;
	}

	void addScrapView(View v, int position, int viewType) {
		if (viewTypeCount == 1) {
			defaultScrap.put(position, v);
		} else {
			// viewType must lie in 0..viewTypeCount-1 here, or the array access throws.
			scrapViewsByType[viewType].put(position, v);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			v.setAccessibilityDelegate(null);
		}
	}

	/**
	 * Only negative types, such as ignored items, are rejected; subclasses may override this.
	 */
	protected boolean hasValidType(int viewType) {
		return viewType >= 0;
	}
}

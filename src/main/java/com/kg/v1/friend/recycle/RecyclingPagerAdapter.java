/*
 * A PagerAdapter that reuses page views. destroyItem hands each removed page to a ViewRecycler
 * keyed by position and view type, and instantiateItem pulls a candidate back out and passes it to
 * the subclass's getView as convertView. Each view is its own page key, and every item reports
 * POSITION_NONE, so notifyDataSetChanged rebuilds all pages.
 */
package com.kg.v1.friend.recycle;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 具备复用能力的PagerAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final ViewRecycler recycleBin;

	public RecyclingPagerAdapter() {
		this(new ViewRecycler());
	}

	RecyclingPagerAdapter(ViewRecycler viewRecycler) {
		recycleBin = viewRecycler;
		// The overridable getViewTypeCount is called from the constructor, so a subclass override
		// must not read its own fields, which are not yet set.
		viewRecycler.setViewTypeCount(getViewTypeCount());
	}

	/**
	 * @return 复用的view类型
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 不要复写该方法,会失去复用
	 *
	 * @see #getView(int, View, ViewGroup)
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		final int viewType = getItemViewType(position);
		// Views of type ITEM_VIEW_TYPE_IGNORE are removed from the container but never recycled.
		if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			recycleBin.addScrapView(view, position, viewType);
		}
	}

	/**
	 * 当调用notifyDataSetChanged()时,强制重新加载要显示的数据
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 不要复写该方法，会无法使用缓存中的View
	 *
	 * @see #getView(int, View, ViewGroup)
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		final int viewType = getItemViewType(position);
		View view = null;
		// 不复用
		if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			view = recycleBin.getScrapView(position, viewType);
		}
		// convertView is null when nothing is cached or the type is ignored, so getView must then
		// create a new view.
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 配合notifyDataSetChanged()使用
	 */
	@Override
	public void notifyDataSetChanged() {
		recycleBin.scrapActiveViews();//清空可界面上显示的View
		super.notifyDataSetChanged();
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}

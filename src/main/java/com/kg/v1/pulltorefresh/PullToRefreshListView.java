/*
 * Fills PullToRefreshBase with a plain ListView and tells the base when that list is at its top.
 * The class sets itself as the list's only OnScrollListener. It passes every scroll callback on to
 * a listener of the caller's and uses the callbacks to find out when the end of the list is on
 * screen. When scrolling stops with the end in view, it tells the last-item listener.
 */
package com.kg.v1.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;


/**
 * Pull-to-refresh around a ListView. Tells the last-item listener when a scroll comes to rest with
 * the last rows shown, and the scroll-change listener on every scroll.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private com.kg.v1.pulltorefresh.view.OnScrollChangeListener mOnScrollChangeListener;
    private boolean mLastItemVisible;
    private boolean mForFollow;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this class on the list; callers set their listener through setOnScrollListener
        // below, which keeps this one in place.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // An empty list, or one with no rows laid out yet, always counts as at its top, so an
        // empty screen can still be pulled.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // The first row must be adapter position 0 and its top must not be above the list's top
        // padding; a list scrolled even a few pixels into row 0 is not ready.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnScrollChangeListener(com.kg.v1.pulltorefresh.view.OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    /** Marks a list of followed users' videos. */
    public void setForFollow(boolean forFollow) {
        mForFollow = forFollow;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row or the row before it is on screen. For example, first 7, visible
        // 3 and total 11 give 10 ≥ 10.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when the scroll comes to rest, not during the fling. It uses the value that
        // the most recent onScroll stored.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}

/*
 * Turns a ListView into a list with a pull-up load-more footer and a pull-down gesture that is
 * reported to a listener. dispatchTouchEvent records the down and move Y of each gesture. While
 * the list is at its top, it turns downward drags into PullDownListener calls. onScroll reuses the
 * same Y values to decide when to ask LoadMoreListener for the next page. The loading, refreshing
 * and active flags gate all of this: while any one of them blocks, events go straight to ListView
 * and nothing is tracked. Callers end each load with resetFooter and call setNoMoreData once the
 * last page is in. A DataSetObserver on the adapter shows the footer divider only while the
 * adapter has items; it is dropped when the view leaves the window and added again when it
 * returns.
 */
package com.daldevik.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.player.R;

import java.util.ArrayList;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final boolean pullEnabled = false;
    /**
     * True from startLoadMore until resetFooter; while set, no second load starts and
     * dispatchTouchEvent skips all tracking.
     */
    private boolean loading = false;
    private boolean active = true;
    /**
     * Once true, onScroll never starts a load and resetFooter leaves the status text showing.
     */
    private boolean noMoreData;//是否已加载完最后一页
    /**
     * resetFooter and setActive(false) zero this together with moveY, so the slop check fails
     * until the next ACTION_DOWN.
     */
    private int touchDownY;//触摸点坐标
    private int moveY;
    /**
     * Platform touch slop in pixels; the finger must rise at least this far before a load can
     * start.
     */
    private int touchSlop;

    private AbsListView.OnScrollListener scrollListener;

    private LoadMoreListener loadMoreListener;

    private View footerView;
    private View footerLine;
    private TextView footerStatusText;

    private boolean retryMode;

    /**
     * The adapter the footer observer was last registered with, kept so it can be unregistered
     * after setAdapter replaces it or the view detaches.
     */
    private ListAdapter observedAdapter;
    private DataSetObserver footerObserver;
    /**
     * Keeps register and unregister paired; DataSetObservable throws IllegalStateException when
     * asked to add an observer twice or to remove one it does not hold.
     */
    private boolean footerObserverRegistered;
    private void initFooter() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Inflated against this list for its layout params but not attached; addFooterView then
        // adds it as a non-selectable row with no data.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.widget_refresh_layout_footer, this, false);
        footerStatusText = (TextView) footerView.findViewById(R.id.refresh_footer_status_tx);
        footerLine = footerView.findViewById(R.id.footerViewLine);
        footerStatusText.setVisibility(GONE);
        addFooterView(footerView, null, false);
        // Registers through super because setOnScrollListener is overridden to store the caller's
        // listener; without this line onScroll would never run.
        super.setOnScrollListener(this);
    }

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read before initFooter; every constructor chains to this one, so the final field is
        // always assigned.
        maxPullDistance = (int) getResources().getDimension(R.dimen.margin_90);
        initFooter();
    }

    // 上拉加载中的触发条件
    private boolean canLoadMore() {
        // The slop test means the finger has moved up, dragging content upward, by at least
        // touchSlop since the down event.
        return !loading && reachedTouchSlop() && isAtBottom();
    }

    /* 是否滑动到底部*/
    private boolean isAtBottom() {
        if (getAdapter() == null) {
            return false;
        }
        int first = getFirstVisiblePosition();
        // While the first row is visible the list never counts as at the bottom, so a list short
        // enough to fit on screen does not start a load.
        if (first == 0){
            return  false;
        }
        int last = getLastVisiblePosition();
        // getAdapter returns the footer-wrapping adapter, so the count includes the footer row:
        // with 10 items the count is 11, and the list is at the bottom once position 10, the
        // footer, is visible.
        return last == getAdapter().getCount() - 1;
    }

    private boolean reachedTouchSlop() {
        // Example: a down at Y 800, a move at Y 780 and a slop of 16 give 20 >= 16, which is true.
        // After a reset both values are 0, and 0 >= slop is false.
        return touchDownY - moveY >= touchSlop;
    }

    /* 上拉加载*/
    private void startLoadMore() {
        // Set first so the onScroll calls that follow do not start a second load while this one
        // runs.
        loading = true;
        footerStatusText.setText(R.string.loading);
        footerStatusText.setVisibility(VISIBLE);
        if (loadMoreListener != null) {
            loadMoreListener.requestExecuteLoadingMore();
        }
    }

    // 重置底部加载更多视图
    public void resetFooter() {
        // Clears loading so touches are tracked again, and zeroes both Y values so the next load
        // needs a fresh upward drag.
        loading = false;
        touchDownY = moveY = 0;
        // With noMoreData set, the no-more-data text stays visible.
        if (!noMoreData) {
            footerStatusText.setVisibility(GONE);
        }
    }

    public void showRetry(OnClickListener retryListener) {
        // Leaves retryMode false, so the adapter observer keeps toggling footerLine; the status
        // text is restyled, but its visibility is not changed here.
        retryMode = false;
        footerStatusText.setText(R.string.kg_fetch_data_failed_click_retry);
        footerStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.kg_player_detail_retry_no_data, 0, 0);
        MarginLayoutParams params = (MarginLayoutParams) footerStatusText.getLayoutParams();
        params.topMargin = (int) getResources().getDimension(R.dimen.margin_20);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20);
        footerStatusText.setLayoutParams(params);
        footerStatusText.setOnClickListener(retryListener);
    }

    public void showFooterAction(boolean showAct, OnClickListener click) {
        // While true, the adapter observer and setAdapter leave footerLine's visibility as it is.
        this.retryMode = showAct;
        if (retryMode) {
            footerStatusText.setText(R.string.kg_recommend_user_add_comment);
            footerStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.kg_recommend_user_add_comment, 0, 0);
            MarginLayoutParams params = (MarginLayoutParams) footerStatusText.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(R.dimen.margin_20);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20);
            footerStatusText.setLayoutParams(params);
            footerStatusText.setOnClickListener(click);
        } else {
            // This branch undoes everything the true branch set: text, icon, margins and click
            // listener.
            footerStatusText.setText("");
            footerStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            MarginLayoutParams params = (MarginLayoutParams) footerStatusText.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            footerStatusText.setLayoutParams(params);
            footerStatusText.setOnClickListener(null);
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Errors of these two kinds are printed and the rest of this frame's child drawing is
        // skipped, rather than the error propagating.
        try {
            super.dispatchDraw(canvas);
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The empty body means the list reports no children to the accessibility framework.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture after a released pull ends the refreshing bypass and returns the pull
        // state to idle.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && refreshing) {
            refreshing = false;
            pullState = STATE_IDLE;
        }
        // In these states the event still reaches ListView, but nothing is tracked; an exception
        // from ListView makes the event count as unhandled.
        if (!active || loading || refreshing) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {

            }
            return  false;
        }

        // getAction keeps the pointer index bits, so secondary-pointer down and up events match no
        // case here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) ev.getRawY();
                // -1 means no pull has begun in this gesture; the first qualifying move replaces
                // it.
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDownListener != null) {
                    // Releasing past the ready threshold starts a refresh; releasing earlier
                    // reports onPullRelease. Both set refreshing, which sends later events down
                    // the bypass above until the next ACTION_DOWN.
                    if (pullState == STATE_READY) {
                        refreshing = true;
                        pullState = STATE_REFRESHING;
                        pullDownListener.onRefresh();
                    } else if (pullState == STATE_PULLING) {
                        refreshing = true;
                        pullDownListener.onPullRelease();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Stored even when no pull follows, because onScroll reads moveY for the load-more
                // slop check.
                moveY = (int) ev.getRawY();

                if (moveY > touchDownY && pullDownListener != null) { // 向下拉
                    if (!ViewCompat.canScrollVertically(this, -1)) { // 顶部
                        if (-1 == pullStartY) {
                            // The pull is measured from the point where the list reached its top,
                            // not from the down point.
                            pullStartY = moveY;
                            pullState = STATE_PULLING;
                            pullDownListener.onPullStart();
                        }
                        int currentDownPull = moveY - pullStartY;
                        // Half the drag, capped. With maxPullDistance 270: a 200 px drag gives
                        // 100; a 300 px drag gives 150, which is over 135, so the state turns
                        // READY; a 700 px drag gives min(350, 270) = 270.
                        int topMargin = Math.min(currentDownPull >> 1, maxPullDistance);
                        // Only PULLING moves to READY, so onPullReady fires at most once per pull,
                        // even if the finger moves back up.
                        if (pullState == STATE_PULLING && topMargin > (maxPullDistance >> 1)) {
                            pullState = STATE_READY;
                            pullDownListener.onPullReady();
                        }
                        pullDownListener.onPulling(topMargin);
                    }
                }
                break;
        }
        try {
            // Exceptions from ListView's handling are swallowed and the event is reported as
            // unhandled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Checked on every scroll callback, so a load starts as soon as an upward drag of
        // touchSlop or more happens with the footer in view.
        if (active && !noMoreData && canLoadMore()) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Zeroing the coordinates makes reachedTouchSlop fail until the next ACTION_DOWN.
        if (!this.active) {
            moveY = 0;
            touchDownY = 0;
        }
    }

    /* ListAdapter DataSetObserver*/
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Drops the observer from the previous adapter before a new one is made.
        unregisterFooterObserver();
        DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (!retryMode && footerLine != null){
                    footerLine.setVisibility(adapter.isEmpty() ? GONE : VISIBLE);
                }
                super.onChanged();
            }
        };
        // adapter must be non-null, because it is dereferenced here before ListView sees it; the
        // observer goes on the caller's adapter, not the footer wrapper.
        adapter.registerDataSetObserver(dataSetObserver);
        observedAdapter = adapter;
        footerObserver = dataSetObserver;
        footerObserverRegistered = true;
        if (footerLine != null && !retryMode){
            // Sets the divider now, because the observer fires only on later changes.
            footerLine.setVisibility(adapter.isEmpty() ? GONE : VISIBLE);
        }
        // Runs after addFooterView in initFooter, so ListView wraps the adapter to include the
        // footer.
        super.setAdapter(adapter);
        return;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds an observer that was dropped on detach, and replays onChanged to catch up on
        // changes made while detached.
        if (observedAdapter != null && !footerObserverRegistered) {
            observedAdapter.registerDataSetObserver(footerObserver);
            footerObserverRegistered = true;
            footerObserver.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps the adapter from holding this view's observer while the view is
        // off the window.
        unregisterFooterObserver();
        super.onDetachedFromWindow();
    }

    private void unregisterFooterObserver() {
        if (footerObserverRegistered) {
            observedAdapter.unregisterDataSetObserver(footerObserver);
            footerObserverRegistered = false;
        }
    }

    public void setNoMoreData(boolean noMore) {
        this.noMoreData = noMore;
        // Passing false only clears the flag; the text stays until resetFooter hides it.
        if (noMoreData) {
            footerStatusText.setText(R.string.tip_no_more_data);
            footerStatusText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stores the caller's listener rather than replacing this view, which stays registered
        // through super.
        scrollListener = listener;
    }

    public void setPullDownListener(PullDownListener listener) {
        pullDownListener = listener;
    }

    public void setPullUpListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public interface LoadMoreListener {
        void requestExecuteLoadingMore();
    }

    /**
     * Call order per gesture: onPullStart, then onPulling on each move, then onPullReady at most
     * once. On release comes onRefresh if the pull was ready, or onPullRelease if it was not.
     */
    public interface PullDownListener {
        void onRefresh();

        void onPullStart();

        /**
         * i is the capped pull offset, from 0 up to getMaxDistanceAllowPullDown.
         */
        void onPulling(int i);

        void onPullReady();

        void onPullRelease();
    }


    /**
     * Set on release after a pull; cleared by the next ACTION_DOWN.
     */
    private boolean refreshing;

    private PullDownListener pullDownListener;

    private final int STATE_IDLE = 1;
    private final int STATE_PULLING = 2;
    private final int STATE_READY = 3;
    private final int STATE_REFRESHING = 4;
    /**
     * Moves IDLE to PULLING to READY to REFRESHING; a down after any released pull resets it to
     * IDLE.
     */
    private int pullState = STATE_IDLE;

    /**
     * Raw Y where the current pull began, or -1.
     */
    private int pullStartY;

    /**
     * Pixel cap on the onPulling offset; half of it is the ready threshold.
     */
    private final int maxPullDistance;

    public int getMaxDistanceAllowPullDown() {
        return maxPullDistance;
    }
}

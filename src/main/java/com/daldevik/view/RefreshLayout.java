/*
 * Pull-up-to-load container. It finds a list or grid and a footer by id after inflation, and once
 * an upward drag is taken over it scrolls itself to reveal the footer. onInterceptTouchEvent
 * decides when a drag becomes a pull. onTouchEvent scrolls by half the finger travel and, on
 * release, either calls PullUpListener.onPullUp and holds the footer open, or snaps back. While
 * loading is set, no new pull is intercepted until resetFooter clears it.
 */
package com.daldevik.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lanveto.player.R;
import com.briledex.v1.log.Logger2;

/**
 * 上拉加载布局
 */
@Deprecated
public class RefreshLayout extends LinearLayout {

    // pullUpToLoad - releaseToLoad - loading
    private enum PullStatus {
        INIT,           // 闲置状态
        PULL_PRE_UP,    // 准备上拉状态
        PULL_UP,        // 上拉加载状态
    }

    private AbsListView contentView;
    private View footerView;
    private TextView footerStatus;
    private PullUpListener pullUpListener;

    private int touchSlop;
    private Scroller scroller;
    private float initialY, startY;
    private int activePointerId;
    private boolean pulling;
    private PullStatus status = PullStatus.INIT;
    private boolean loading;
    private boolean active = true;    // 设置是否有效

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        scroller = new Scroller(getContext());
    }

    /**
     * Get Y value of pointer
     */
    private float getPointerY(MotionEvent ev, int activePointerId) {
        // Returns -1 when the pointer id is not in this event, and callers treat -1 as a reason to
        // stop.
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private final void scrollToY(int y) {
        scrollTo(0, y);
    }

    private final void smoothScrollTo(int y) {
        // startScroll takes a delta, so -(current - y) moves from the current scroll to y over 500
        // ms, and computeScroll applies each step. Example: scrollY 120 with target 0 gives a
        // delta of -120.
        scroller.startScroll(0, getScrollY(), 0, -(getScrollY() - y), 500);
        invalidate();
    }

    private void updateFooterStatus(PullStatus status) {
        if (PullStatus.INIT == status) {
            footerStatus.setText(R.string.pull_up_to_load);
        } else if (PullStatus.PULL_PRE_UP == status) {
            footerStatus.setText(R.string.release_to_load);
        } else if (PullStatus.PULL_UP == status) {
            footerStatus.setText(R.string.loading);
        }
    }

    public boolean isListAtBottom() {
        boolean end;
        if (Build.VERSION.SDK_INT < 14) {
            int lastItem = contentView.getCount() - 1;
            if (contentView instanceof ListView) {
                lastItem -= ((ListView) contentView).getHeaderViewsCount();
            }
            View lastChild = contentView.getChildAt(contentView.getChildCount() - 1);
            if (lastChild != null) {
                end = contentView.getLastVisiblePosition() == lastItem && lastChild.getBottom() > contentView.getPaddingBottom();
            } else {
                end = false;
            }
        } else {
            // True while the list can still scroll further down. Both touch handlers bail out in
            // that case, so a pull only starts once the content cannot scroll down.
            end = ViewCompat.canScrollVertically(contentView, 1);
        }
        return end;
    }

    @Override
    public void computeScroll() {
        // Applies each animated step from smoothScrollTo and keeps redrawing until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires children with these ids in the inflated layout, and the list child must be an
        // AbsListView.
        contentView = (AbsListView) findViewById(R.id.refresh_grid_view);
        footerView = findViewById(R.id.refresh_footer_view);
        footerStatus = (TextView)findViewById(R.id.refresh_footer_status_tx);
    }

    /**
     * 是否拦截事件的消费 只考虑底部
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        final int action = MotionEventCompat.getActionMasked(ev);
        // No interception while inactive, loading or still scrollable, so the child keeps the
        // touches.
        if (!active || loading || isListAtBottom()) {
            return intercept;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pulling = false;
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return intercept;
                }
                initialY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    return intercept;
                }
                float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return intercept;
                }
                final float yDiff = y - initialY;
                if (yDiff < -touchSlop && !pulling) {   //上拉
                    pulling = true;
                    // Only upward motion beyond the slop starts a pull. Moving startY back by the
                    // slop makes the first scroll offset start near zero. Example: initialY 500
                    // and slop 16 give startY 484, and a finger at 480 scrolls (484 - 480) * 0.5 =
                    // 2 px.
                    startY = initialY - touchSlop;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (isListAtBottom()) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                pulling = false;
                status = PullStatus.INIT;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                // Only a release in PULL_PRE_UP starts a load; any other release snaps back to 0.
                if (status == PullStatus.PULL_PRE_UP) {
                    status = PullStatus.PULL_UP;
                    loading = true;
                    // Scrolling by the footer height keeps the footer visible while loading.
                    smoothScrollTo(footerView.getHeight());
                    if (pullUpListener != null) {
                        pullUpListener.onPullUp();
                    }
                } else {
                    status = PullStatus.INIT;
                    smoothScrollTo(0);
                }
                updateFooterStatus(status);
                break;
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (activePointerIndex < 0) {
                    Logger2.warn("RefreshLayout", "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(ev, activePointerIndex);
                // Example: startY 484 and a finger at 184 give 150 px of scroll. With an 80 px
                // footer the threshold is 120, so status moves to PULL_PRE_UP.
                final float yDiff = (startY - y) * 0.5f;
                if (pulling) {
                    // Checked only from INIT. Once in PULL_PRE_UP, dragging back down does not
                    // return to INIT, so a release still triggers the load.
                    if(yDiff > footerView.getHeight() * 1.5f && status == PullStatus.INIT) {
                        status = PullStatus.PULL_PRE_UP;
                        updateFooterStatus(status);
                    }
                    scrollToY((int) yDiff);
                }
                break;
            }
        }
        return true;
    }

    // Call after each load finishes: clears loading and scrolls the footer back out of view.
    public void resetFooter() {
        loading = false;
        status = PullStatus.INIT;
        updateFooterStatus(status);
        smoothScrollTo(0);
    }

    /**
     * Affects only interception, since onTouchEvent does not check this flag.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPullUpListener(PullUpListener pullUpListener) {
        this.pullUpListener = pullUpListener;
    }

    public interface PullUpListener {
        void onPullUp();
    }
}

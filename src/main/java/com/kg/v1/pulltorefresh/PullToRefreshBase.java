/*
 * Turns a downward drag that starts at the top of the wrapped view into a refresh, with a header
 * that follows the finger. onInterceptTouchEvent takes over the gesture once it moves far enough
 * down. onTouchEvent then scrolls the whole layout by half the finger's travel and switches the
 * header between its "pull" and "release" texts. Letting go past the header's height calls
 * startRefresh, which keeps the header open and calls onPullDownToRefresh. The pull stays off
 * until onRefreshComplete scrolls back and returns to STATE_RESET. setRefreshing runs the same
 * refresh with no gesture.
 */
package com.kg.v1.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kg.v1.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical layout holding a header and a refreshable view. Pulling the view down from its top
 * past the header's height and letting go starts a refresh; onRefreshComplete() closes the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);

        /** A pull by hand has begun. */
        void onPullDown();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * mState moves RESET → PULL_TO_REFRESH ⇄ RELEASE_TO_REFRESH while dragging, then to REFRESHING
     * on release past the header, or back to RESET on any other release or on onRefreshComplete.
     */
    private static final int STATE_RESET = 0, STATE_PULL_TO_REFRESH = 1, STATE_RELEASE_TO_REFRESH = 2, STATE_REFRESHING = 3;
    /**
     * The layout scrolls by the finger's travel divided by this, so the header moves at half the
     * finger's speed.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    private boolean mIsBeingDragged;
    /**
     * True only when the running refresh began with a finger release; setRefreshing clears it, so
     * listeners can tell the two apart through getCurrentPullDownEventIsHand.
     */
    private boolean mPullDownIsHand;
    /**
     * All three come from ACTION_DOWN; mLastY changes again only once the drag is taken over, so
     * the slop test measures total travel from the touch-down point.
     */
    private float mInitialY, mLastY, mLastX;
    private final int mTouchSlop;
    private OnRefreshListener2 mOnRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is added before the refreshable view, so as the vertical LinearLayout's first
        // child it lies directly above the list.
        mHeaderLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Leaves the header in its idle "pull to refresh" look before any touch.
        mHeaderLayout.reset();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True while the refreshable view shows its first row at its top. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header sits above the top edge until pulled, and the view fills the whole height.
        final int headerHeight = mHeaderLayout.getMeasuredHeight();
        mRefreshableView.getLayoutParams().height = h;
        setPadding(0, -headerHeight, 0, 0);
        // Posted, so one more layout pass runs after this one and applies the changed height and
        // the negative top padding.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener2(OnRefreshListener2 listener) {
        mOnRefreshListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    public boolean getCurrentPullDownEventIsHand() {
        return mPullDownIsHand;
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Starts a refresh as if pulled, without a hand. */
    public final void setRefreshing() {
        // A second call while refreshing does nothing, so the listener is not called twice.
        if (!isRefreshing()) {
            mPullDownIsHand = false;
            startRefresh();
        }
    }

    public final void startRefreshing() {
        setRefreshing();
    }

    /**
     * Only a running refresh is closed. The header shows its last-updated label, the layout
     * scrolls back to hide the header, and reset() returns the header to its idle text.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            mHeaderLayout.refreshComplete();
            setHeaderScroll(0);
            mState = STATE_RESET;
            mHeaderLayout.reset();
        }
    }

    /**
     * Scrolling to minus the header's height shows the whole header and holds it there until
     * onRefreshComplete.
     */
    private void startRefresh() {
        mState = STATE_REFRESHING;
        setHeaderScroll(-mHeaderLayout.getContentSize());
        mHeaderLayout.refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * The header is given the same value before the scroll; a negative value scrolls the content
     * down and uncovers the header above it.
     */
    private void setHeaderScroll(int value) {
        mHeaderLayout.setHeaderScroll(value);
        scrollTo(0, value);
    }

    /**
     * No new pull can start while a refresh runs or when the mode is DISABLED.
     */
    private boolean isPullEnabled() {
        return mMode != Mode.DISABLED && !isRefreshing();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                // The drag is taken over only when the total downward move is more than the touch
                // slop, is larger than the sideways move, and the list is at its top. A sideways
                // swipe or an upward scroll stays with the child.
                if (dy > mTouchSlop && dy > Math.abs(event.getX() - mLastX) && isReadyForPull()) {
                    mLastY = event.getY();
                    mIsBeingDragged = true;
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onPullDown();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child, and it then arrives in
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // Claims the gesture only when the list is at its top, so a touch that no child
                // takes can still start a pull.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    // Upward travel is clamped to 0, so the header never scrolls the wrong way.
                    // For example, a touch-down at y 100 and a move to y 340 gives min(-240, 0) /
                    // 2 = -120.
                    int scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
                    int contentSize = mHeaderLayout.getContentSize();
                    setHeaderScroll(scroll);
                    // getContentSize is 0 before the header has been laid out, and this check
                    // keeps that from being divided by.
                    if (scroll != 0 && contentSize != 0) {
                        mHeaderLayout.onPull(Math.abs(scroll) / (float) contentSize);
                    }
                    // Pulled further than the header is high, letting go refreshes.
                    int state = contentSize < Math.abs(scroll) ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                    // The header's text and look change only when the state changes, not on every
                    // move. With a 100 px header, a scroll of -120 gives RELEASE_TO_REFRESH, and
                    // -80 gives PULL_TO_REFRESH.
                    if (state != mState) {
                        mState = state;
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            mHeaderLayout.releaseToRefresh();
                        } else {
                            mHeaderLayout.pullToRefresh();
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a release past the header's height refreshes; a shorter pull or a
                    // cancel scrolls back and resets.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        mPullDownIsHand = true;
                        startRefresh();
                    } else {
                        mState = STATE_RESET;
                        setHeaderScroll(0);
                        mHeaderLayout.reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}

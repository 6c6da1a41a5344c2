/*
 * Lets the first child be dragged down by a ViewDragHelper made in initSwipeBack; before that call
 * the layout handles touches as a plain FrameLayout. Each move reports the child's position to the
 * listener; on release the child settles back to the top or fully down, and computeScroll ends a
 * fully-down slide by resetting the child and calling swipeBackFinish.
 */
package com.kg.v1.base;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout whose content can be dragged down; let go past a third of the height, it slides out and
 * the listener is told to close.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void swipeBackFinish();

        void onViewPositionChanged(float left, float top);
    }

    private ViewDragHelper mDragHelper;
    private SwipeBackListener mSwipeBackListener;
    private boolean mFinishing;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before drags work: both touch methods check the helper for null.
     */
    public void initSwipeBack() {
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child is captured and moved.
                return child == getChildAt(0);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Top stays between 0 and the height; with no horizontal clamp given, the default
                // keeps left at 0, so the drag is vertical only.
                return Math.max(0, Math.min(top, getHeight()));
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getHeight();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (mSwipeBackListener != null) {
                    // Called on every change, during the drag and the settle, with the int
                    // positions passed as floats.
                    mSwipeBackListener.onViewPositionChanged(left, top);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Integer third of the height: at 1800 px, a release at top 700 (over 600) slides
                // out, one at 500 slides back.
                mFinishing = releasedChild.getTop() > getHeight() / 3;
                mDragHelper.settleCapturedViewAt(0, mFinishing ? getHeight() : 0);
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        });
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        mSwipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper != null ? mDragHelper.shouldInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragHelper == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper != null && mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mFinishing) {
            // Slid out: put the content back in place for the next time, and close.
            mFinishing = false;
            View child = getChildAt(0);
            // Offsets by minus the current top, e.g. from 1800 back to 0.
            child.offsetTopAndBottom(-child.getTop());
            if (mSwipeBackListener != null) {
                mSwipeBackListener.swipeBackFinish();
            }
        }
    }
}

/*
 * Gives activities a swipe-to-close gesture: after creation, the window's content is moved into a
 * SwipeBackLayout placed directly in the decor view. A ViewDragHelper there lets a drag that
 * starts at the left edge pull the content right; let go past a third of the width, the content
 * slides off and the activity finishes, otherwise it slides back.
 */
package com.kg.v1.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FragmentActivity with BaseActivity's page hooks whose window can be swiped away to the right
 * from its left edge, which closes it.
 */
public class BaseFragmentActivity extends BaseActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the content set there is already the decor's first child to
        // move.
        getSwipeBackLayout();
    }

    /**
     * The layout that holds the window's content; made on the first call.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            // The decor's first child is the whole window content; it is taken out and re-added
            // inside the new layout, which then takes its place in the decor.
            View content = decor.getChildAt(0);
            decor.removeView(content);
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.addView(content);
            decor.addView(swipeBackLayout);
        }
        return swipeBackLayout;
    }

    public class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper dragHelper;
        private boolean enableGesture = true;
        private boolean finishing;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Direct touches never capture; only an edge drag does, through
                    // onEdgeDragStarted.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    dragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the content between its resting place and one width to the right; with
                    // no vertical clamp given, the default keeps it at the top.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    // Integer third of the width: at 1080 px the threshold is 360, so letting go
                    // at 400 finishes and at 300 springs back.
                    finishing = releasedChild.getLeft() > getWidth() / 3;
                    dragHelper.settleCapturedViewAt(finishing ? getWidth() : 0, 0);
                    ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        /**
         * Turns the swipe on or off, e.g. off where the content takes sideways drags itself.
         */
        public void setEnableGesture(boolean enable) {
            enableGesture = enable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With the gesture off, touches go on as in a plain FrameLayout.
            return enableGesture ? dragHelper.shouldInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enableGesture) {
                return super.onTouchEvent(event);
            }
            dragHelper.processTouchEvent(event);
            // True keeps the rest of the gesture coming here.
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else if (finishing) {
                finishing = false;
                // Settling has ended at the right edge; the flag is cleared first so finish runs
                // once.
                finish();
            }
        }
    }
}

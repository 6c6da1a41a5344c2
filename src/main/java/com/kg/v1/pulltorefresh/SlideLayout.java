/*
 * Lets a row's content slide left by hand to uncover a delete button behind it.
 * onInterceptTouchEvent takes over once the finger moves more than 20 px sideways. onTouchEvent
 * scrolls by the finger's travel, clamped to the button's width. On release it snaps fully open or
 * closed and reports the result to the listener.
 */
package com.kg.v1.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanveto.player.R;

/**
 * A row whose content slides left by hand to show the delete button behind it.
 */
public class SlideLayout extends LinearLayout {

    public interface OnSlideListener {
        /** state 0 closed, 2 open */
        void onSlideStateChanged(View view, int state);
    }

    private final ViewGroup mHolder;
    private final View mDelete;
    private OnSlideListener mOnSlideListener;
    private float mDownX;
    /**
     * The scroll position at touch-down, so a drag that starts on an open row goes on from where
     * the row stood.
     */
    private int mDownScrollX;

    public SlideLayout(Context context) {
        super(context);
        inflate(context, R.layout.kg_slide_view_merge, this);
        mHolder = (ViewGroup) findViewById(R.id.holder);
        mDelete = findViewById(R.id.delete);
    }

    public void setContentView(View view) {
        mHolder.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    public void closeSlide() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownScrollX = getScrollX();
        }
        // Only a move more than 20 px from the down point on the x axis is taken over; a smaller
        // move or a tap stays with the content.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = mDelete.getWidth();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Clamped to the range 0 to the button's width. For example, with width 160, start
            // scroll 0, down x 300 and x 200, the row scrolls to 100.
            scrollTo((int) Math.max(0, Math.min(width, mDownScrollX + mDownX - event.getX())), 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Snaps on the halfway point: with width 160, a scroll of 100 opens the row and 60
            // closes it.
            boolean open = getScrollX() > width / 2;
            scrollTo(open ? width : 0, 0);
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlideStateChanged(this, open ? 2 : 0);
            }
        }
        return true;
    }
}

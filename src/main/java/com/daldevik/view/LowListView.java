/*
 * ListView that measures tall enough for all its rows, ignores drag moves, reports no children to
 * accessibility and absorbs certain exceptions thrown while drawing or dispatching touches.
 */
package com.daldevik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 捕获分发触摸事件时可能出现的StackOverflowError
 */
public class LowListView extends ListView {

    public LowListView(Context context) {
        super(context);
    }

    public LowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty, so no child views are reported to accessibility services.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> outChildren) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // An IndexOutOfBoundsException here abandons the rest of that frame's child drawing
            // instead of crashing.
            super.dispatchDraw(canvas);
        } catch (final IndexOutOfBoundsException e) {
            // Do nothing
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Moves are consumed before dispatch, so the list never scrolls by dragging.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        boolean res = false;
        try {
            // If dispatch throws, the stack trace is printed and the event is reported as
            // unhandled.
            res = super.dispatchTouchEvent(event);
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same unbounded AT_MOST height spec as in LowGridView, so every row is laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

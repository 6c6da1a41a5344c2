/*
 * Relative layout that routes its own touch events into a GestureDetector and reports single taps
 * to a GestureListener. Interception is left to RelativeLayout, so only touches that no child
 * consumes reach onTouchEvent. Scrolls, flings and long presses are ignored.
 */
package com.daldevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class YouTubeParent extends RelativeLayout{
    private GestureListener gestureListener;
    private boolean needInterceptTouchEvent = false;

    GestureDetector gestureDetector = new GestureDetector(new GestureHandler());
    private class GestureHandler implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("gesture", "on down");
            // Returning true makes onTouchEvent claim the down event, so the layout keeps
            // receiving the rest of the gesture and can see the tap.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("gesture", "on single tag up");
            if (gestureListener != null){
                // Fires as the finger lifts from a short tap; with no listener set, the tap is
                // only logged.
                gestureListener.onTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
    public interface GestureListener{
        void onTap();
    }

    public YouTubeParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector's result decides whether each event counts as handled.
        return gestureDetector.onTouchEvent(event);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setNeedInterceptTouchEvent(boolean needInterceptTouchEvent) {
        this.needInterceptTouchEvent = needInterceptTouchEvent;
        Log.d("gesture","isNeedInterceptTouchEvent = " + this.needInterceptTouchEvent);
    }
}

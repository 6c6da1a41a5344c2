/*
 * Turns GestureDetector callbacks into handler messages for the volume, brightness and seek
 * dialogs. The first scroll step of a touch picks a mode, which holds until onDown or onTouchUp
 * resets it, so one swipe never switches between seeking and adjusting. GestureDetector reports no
 * finger-up, so the owner must call onTouchUp when the touch ends. Player size comes from the
 * display metrics and the portrait flag, not from a view.
 */
package com.daldevik.fragment;

import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 播放器手势：横向滑动调进度，左半边竖向滑动调亮度，右半边竖向滑动调音量。
 * Each step is posted to the handler: arg1 is the percent of the player height moved since the
 * gesture began (volume, brightness) or the seconds to seek; arg2 is the seek direction, or 1 when
 * the gesture ends.
 */
public class GestureController implements GestureDetector.OnGestureListener {

    /**
     * These are the message what codes; SEEK_BACKWARD and SEEK_FORWARD also serve as the direction
     * in arg2.
     */
    public static final int VOLUME_START = 256;
    public static final int VOLUME_CHANGE = 257;
    public static final int VOLUME_DISMISS = 258;
    public static final int BRIGHTNESS_START = 259;
    public static final int BRIGHTNESS_CHANGE = 260;
    public static final int BRIGHTNESS_DISMISS = 261;
    public static final int SEEK_BACKWARD = 262;
    public static final int SEEK_FORWARD = 263;
    public static final int SEEK_DISMISS = 264;
    public static final int GESTURE_END = 265;
    public static final int GESTURE_TAP = 266;

    /**
     * A swipe across the whole width seeks this many seconds.
     */
    private static final int SEEK_SECONDS_PER_WIDTH = 90;

    private static final int MODE_NONE = 0;
    private static final int MODE_VOLUME = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_SEEK = 3;

    private final Handler handler;
    private boolean portrait = true;
    private int mode = MODE_NONE;
    private int lastValue;
    private int lastSeekDirection;

    public GestureController(Handler handler) {
        this.handler = handler;
    }

    public void setScreenOrientation(boolean portrait) {
        this.portrait = portrait;
    }

    private int getPlayerWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        // In portrait the player spans the short side and in landscape the long one: 1080 or 2340
        // on a 1080 x 2340 display. The floor of 1 keeps the divisions in onScroll off zero.
        return Math.max(1, portrait ? min : max);
    }

    private int getPlayerHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A portrait player is taken as 16:9 across the short side, 1080 * 9 / 16 = 607 px; in
        // landscape it is the full 1080.
        return Math.max(1, portrait ? min * 9 / 16 : min);
    }

    private void post(int what, int arg1, int arg2) {
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    /**
     * Ends the current gesture: a seek is delivered with mode 1, and every dialog is dismissed.
     */
    public void onTouchUp() {
        if (mode == MODE_SEEK) {
            post(lastSeekDirection, lastValue, 1);
            post(SEEK_DISMISS, 0, 0);
        } else if (mode == MODE_VOLUME) {
            post(VOLUME_DISMISS, lastValue, 0);
        } else if (mode == MODE_BRIGHTNESS) {
            post(BRIGHTNESS_DISMISS, lastValue, 0);
        }
        // A press that never scrolled leaves the mode at none, so a plain tap posts no end
        // message.
        if (mode != MODE_NONE) {
            post(GESTURE_END, 0, 1);
        }
        mode = MODE_NONE;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mode = MODE_NONE;
        lastValue = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        post(GESTURE_TAP, 0, 0);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e1.getY() - e2.getY();
        if (mode == MODE_NONE) {
            // Equal offsets count as horizontal; a start x in the left half of the player width
            // chooses brightness.
            if (Math.abs(dx) >= Math.abs(dy)) {
                mode = MODE_SEEK;
            } else if (e1.getX() < getPlayerWidth() / 2f) {
                mode = MODE_BRIGHTNESS;
                post(BRIGHTNESS_START, 0, 0);
            } else {
                mode = MODE_VOLUME;
                post(VOLUME_START, 0, 0);
            }
        }
        if (mode == MODE_SEEK) {
            // The float result is truncated toward zero: dx 540 on a 1080 px width gives 540 * 90
            // / 1080 = 45 s forward, and dx -100 gives -8.3, so 8 s backward.
            int seconds = (int) (dx * SEEK_SECONDS_PER_WIDTH / getPlayerWidth());
            lastSeekDirection = seconds < 0 ? SEEK_BACKWARD : SEEK_FORWARD;
            lastValue = Math.abs(seconds);
            // During the swipe arg2 carries the direction code, never 1, so the receiver can tell
            // these steps from the final one.
            post(lastSeekDirection, lastValue, lastSeekDirection);
        } else {
            // The value is cumulative since the start, not per step, and upward is positive: dy
            // 300 on a 607 px player gives 30000 / 607 = 49 percent.
            lastValue = (int) (dy * 100 / getPlayerHeight());
            post(mode == MODE_VOLUME ? VOLUME_CHANGE : BRIGHTNESS_CHANGE, lastValue, 0);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}

/*
 * Keeps process-wide static state for a click-driven page animation: the last touch point, an
 * animation duration derived from the touch's y, and the times of the last two kinds of click. For
 * startAnimation to use a duration based on a touch, setTouchPoint must run first. Otherwise the
 * last computed duration, or the default of 400 ms, is used. The two click-done checks compare the
 * elapsed time with twice that duration, so they also depend on the last touch.
 */
package com.kg.v1.index.base;

import android.animation.Animator;
import android.view.animation.LinearInterpolator;

import com.mirovex.v1.util.ScreenSize;
import com.briledex.v1.log.Logger2;

public class PageAnimationHelper {

    private static long lastKgClickTime = 0;
    private static long lastMainClickTime = 0;

    /**
     * hasTouchPoint and resetTouchPoint treat this value as meaning no touch point has been
     * recorded.
     */
    private static int touchX = -65670;
    private static int touchY = -65670;
    /***
     * 动画时间,根据Y轴动态调整
     */
    private static long animationDuration = 400;

    /**
     * In this class the value is only written, by setFlags.
     */
    private static int flags = 4096;

    public static void onKgPlayerSquareClick() {
        if (Logger2.isEnabled()) {
            Logger2.debug("BasePageHelp", "animation kgPlayerSquare onClick");
        }
        lastKgClickTime = System.currentTimeMillis();
    }

    public static void setFlags(int flags) {
        PageAnimationHelper.flags = flags;
    }

    public static void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
        // Scales the duration with the absolute y against the screen's longer side. Example: y 800
        // on a max side of 1600 gives 800*2.5*400/1600 = 500 ms. y 200 gives 125, which the next
        // line raises to the 200 ms floor.
        animationDuration = (int) (Math.abs(y) * 2.5f * 400 / ScreenSize.getMaxSide());
        animationDuration = Math.max(200, animationDuration);
        if (Logger2.isEnabled()) {
            Logger2.debug("BasePageHelp", "x = " + x + ";y=" + y + "; animationDuration = " + animationDuration);
        }
    }

    public static void startAnimation(Animator animator) {
        animator.setDuration(animationDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public static void onMainActivityClick() {
        if (Logger2.isEnabled()) {
            Logger2.warn("BasePageHelp", "animation mainActivity onClick");
        }
        lastMainClickTime = System.currentTimeMillis();
    }

    /**
     * 距上次点击已超过两倍动画时间时返回true
     */
    public static boolean isKgClickAnimationDone() {
        // Example: with a 400 ms duration, a click 700 ms ago gives false because 700 is not over
        // 800. Before any click the stored time is 0, so the check returns true.
        return System.currentTimeMillis() - lastKgClickTime > animationDuration * 2;
    }

    /**
     * 距上次点击已超过两倍动画时间时返回true
     */
    public static boolean isMainClickAnimationDone() {
        return System.currentTimeMillis() - lastMainClickTime > animationDuration * 2;
    }

    public static int getTouchX() {
        return touchX;
    }

    public static int getTouchY() {
        return touchY;
    }


    public static boolean hasTouchPoint() {
        return touchX != -65670 && touchY != -65670;
    }

    public static void resetTouchPoint() {
        touchX = touchY = -65670;
        if (Logger2.isEnabled()){
            Logger2.debug("BasePageHelp", "reset xy");
        }
    }
}

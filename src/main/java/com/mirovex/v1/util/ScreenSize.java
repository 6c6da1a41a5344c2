/*
 * Measures the screen's shorter and longer sides in pixels from the display metrics of
 * AppContext's context, caches both in static fields, and passes them to RequestManager through
 * apply. Either getter fills both values at once, so whichever is called first does the measuring.
 */
package com.mirovex.v1.util;

import com.mirovex.v1.app.AppContext;
import com.briledex.v1.net.RequestManager;

public final class ScreenSize {
    private static int minSide;
    private static int maxSide;

    /**
     * Called before AppContext has a context, this passes 0 for both sides.
     */
    public static void apply() {
        RequestManager.setScreenSize(getMinSide(), getMaxSide());
    }

    /**
     * 屏幕较短一边的像素值，首次调用时计算
     */
    public static int getMinSide() {
        // Zero means not yet measured. While AppContext has no context, the value stays 0 and
        // is measured again on the next call.
        if (minSide == 0) {
            if (AppContext.getContext() != null) {
                int width = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
                int height = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
                // For example, a 1080x2340 screen gives minSide 1080 and maxSide 2340 in either
                // orientation. Once cached, the values do not change on rotation.
                minSide = Math.min(width, height);
                maxSide = Math.max(width, height);
            }
        }
        return minSide;
    }

    /**
     * 屏幕较长一边的像素值，首次调用时计算
     */
    public static int getMaxSide() {
        if (maxSide == 0) {
            if (AppContext.getContext() != null) {
                int width = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
                int height = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
                minSide = Math.min(width, height);
                maxSide = Math.max(width, height);
            }
        }
        return maxSide;
    }

}

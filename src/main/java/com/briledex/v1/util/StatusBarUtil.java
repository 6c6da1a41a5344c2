package com.briledex.v1.util;

import android.content.Context;

public class StatusBarUtil {

    /**
     * The system's status bar height in px, 0 where it gives none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

/*
 * Adds one hidden view to the top of the activity's decor view when constructed, and afterwards
 * only changes its colour and visibility, so a caller builds it once per activity, sets a colour
 * and enables it.
 */
package com.briledex.v1.tools;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briledex.v1.util.StatusBarUtil;

/**
 * Colours the area behind a translucent status bar with a view of the bar's height at the top of
 * the window.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        // The height is read once here, so the view keeps it even if the status bar height changes
        // later; the decor view is a FrameLayout, which is why these params and TOP gravity apply.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtil.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}

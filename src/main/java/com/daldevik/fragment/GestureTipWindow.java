/*
 * Shows a popup holding a single TextView, white on a translucent black background. Subclasses
 * fill it through textView and call showAtCenter to centre it over the anchor's window.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 手势调节时在播放器中央显示的一行提示（音量、亮度、进度）
 */
public class GestureTipWindow extends PopupWindow {

    protected final TextView textView;
    private final View anchor;

    public GestureTipWindow(Activity activity, View anchor) {
        super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
        this.textView = (TextView) getContentView();
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xAA000000);
        // The padding values are raw pixels, not dp.
        textView.setPadding(24, 16, 24, 16);
    }

    protected void showAtCenter() {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}

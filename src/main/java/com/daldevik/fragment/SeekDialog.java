package com.daldevik.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briledex.v1.global.TimeUtils;

/**
 * 手势调节进度：在播放器中央显示目标位置与总时长
 */
public class SeekDialog extends PopupWindow {

    private final View anchor;
    private final TextView textView;
    private int duration;

    public SeekDialog(Activity activity, View anchor) {
        super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
        this.textView = (TextView) getContentView();
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xAA000000);
        textView.setPadding(24, 16, 24, 16);
    }

    public void showDialog(int duration) {
        this.duration = duration;
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void updateProgress(int position, boolean forward) {
        textView.setText((forward ? ">> " : "<< ") + TimeUtils.formatDuration(position) + " / "
                + TimeUtils.formatDuration(duration));
    }
}

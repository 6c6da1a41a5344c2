/*
 * Shows the seek target over the player: showDialog stores the total duration and centres the
 * window, then each updateProgress writes a direction arrow, the position and that duration, both
 * formatted by TimeUtils.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.view.View;

import com.briledex.v1.global.TimeUtils;

/**
 * 手势调节进度：在播放器中央显示目标位置与总时长
 */
public class SeekDialog extends GestureTipWindow {

    private int duration;

    public SeekDialog(Activity activity, View anchor) {
        super(activity, anchor);
    }

    public void showDialog(int duration) {
        this.duration = duration;
        showAtCenter();
    }

    public void updateProgress(int position, boolean forward) {
        textView.setText((forward ? ">> " : "<< ") + TimeUtils.formatDuration(position) + " / "
                + TimeUtils.formatDuration(duration));
    }
}

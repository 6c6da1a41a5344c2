/*
 * Changes the media stream volume while a gesture lasts: showDialog records the starting level,
 * and each updateVolume sets the level from that start plus a share of the maximum and shows it as
 * a percent.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

/**
 * 手势调节音量：按滑动的比例改变媒体音量，并在播放器中央显示当前音量
 */
public class VolumeDialog extends GestureTipWindow {

    private final AudioManager audioManager;
    private int startVolume;

    public VolumeDialog(Activity activity, View anchor) {
        super(activity, anchor);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void showDialog() {
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        showAtCenter();
    }

    /**
     * @param percent the change, in percent of the full range, since the dialog was shown
     */
    public void updateVolume(int percent) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Worked: max 15, start 5, percent 20 gives 5 + 300/100 = 8; percent -50 gives 5 - 7 = -2,
        // which the next line clamps to 0.
        int volume = startVolume + max * percent / 100;
        volume = Math.max(0, Math.min(max, volume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The percent is taken of the maximum, so 8 of 15 shows 53%; the max check keeps a zero
        // maximum from dividing by zero.
        textView.setText("音量 " + (max > 0 ? volume * 100 / max : 0) + "%");
    }
}

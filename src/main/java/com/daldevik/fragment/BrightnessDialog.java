package com.daldevik.fragment;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 手势调节亮度：按滑动的比例改变本窗口的亮度，并在播放器中央显示当前亮度
 */
public class BrightnessDialog extends GestureTipWindow {

    private final Activity activity;
    private float startBrightness;

    public BrightnessDialog(Activity activity, View anchor) {
        super(activity, anchor);
        this.activity = activity;
    }

    public void showDialog() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system setting; start from the middle.
        startBrightness = brightness < 0 ? 0.5f : brightness;
        showAtCenter();
    }

    /**
     * @param percent the change, in percent of the full range, since the dialog was shown
     */
    public void updateBrightness(int percent) {
        float brightness = Math.max(0.01f, Math.min(1f, startBrightness + percent / 100f));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        textView.setText("亮度 " + Math.round(brightness * 100) + "%");
    }
}

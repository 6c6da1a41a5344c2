package com.daldevik.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 手势调节亮度：按滑动的比例改变本窗口的亮度，并在播放器中央显示当前亮度
 */
public class BrightnessDialog extends PopupWindow {

    private final Activity activity;
    private final View anchor;
    private final TextView textView;
    private float startBrightness;

    public BrightnessDialog(Activity activity, View anchor) {
        super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.anchor = anchor;
        this.textView = (TextView) getContentView();
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xAA000000);
        textView.setPadding(24, 16, 24, 16);
    }

    public void showDialog() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system setting; start from the middle.
        startBrightness = brightness < 0 ? 0.5f : brightness;
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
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

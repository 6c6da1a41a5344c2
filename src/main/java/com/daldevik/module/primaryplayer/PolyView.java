package com.daldevik.module.primaryplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 播放器的根视图，播放实现把自己的界面放在这里
 */
public class PolyView extends FrameLayout {

    private int viewMode;
    private boolean landscapeOnly;

    public PolyView(Context context) {
        super(context);
    }

    public PolyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 1 native view play
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * The active player area keeps the screen on while it is shown.
     */
    public void setActive(boolean active) {
        setKeepScreenOn(active);
    }

    public void setLandscapeOnly(boolean landscapeOnly) {
        this.landscapeOnly = landscapeOnly;
    }
}

/*
 * Fullscreen container: enterFullscreen and exitFullscreen only show or hide it, and the play view
 * or any other fullscreen view is added to fill it or removed. Adding a view that still has a
 * parent throws, so callers take it out of its old parent first.
 */
package com.daldevik.module.primaryplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏播放的外层容器：全屏时显示，播放视图或网页的全屏视图移入其中
 */
public class PolyOuterWebPlayView extends FrameLayout {

    public PolyOuterWebPlayView(Context context) {
        super(context);
    }

    public PolyOuterWebPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enterFullscreen() {
        setVisibility(View.VISIBLE);
    }

    public void exitFullscreen() {
        setVisibility(View.GONE);
    }

    public void addPlayView(PolyView playView) {
        addFullscreenView(playView);
    }

    public void removePlayView(PolyView playView) {
        removeFullscreenView(playView);
    }

    public void addFullscreenView(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeFullscreenView(View view) {
        removeView(view);
    }
}

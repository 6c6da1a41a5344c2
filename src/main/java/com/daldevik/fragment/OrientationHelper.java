/*
 * Maps the sensor angle to portrait or landscape and calls the listener only when that changes.
 * The caller starts readings with enable, and destroy stops them and drops the listener.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * 根据重力感应自动横竖屏：手机转到横向或竖向时通知监听者
 */
public class OrientationHelper extends OrientationEventListener {

    public interface Listener {
        void onPortrait();

        void onLandscape();
    }

    private Listener listener;
    /**
     * -1 unknown, 0 portrait, 1 landscape
     */
    private int lastOrientation = -1;

    public OrientationHelper(Activity activity) {
        super(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN || listener == null) {
            return;
        }
        int orientation = lastOrientation;
        // Between the bands, at 45 or 180 degrees for instance, the last orientation is kept, so a
        // tilted phone does not flip back and forth; 100 gives landscape and 10 gives portrait.
        if ((degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300)) {
            orientation = 1;
        } else if (degrees < 30 || degrees > 330) {
            orientation = 0;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            if (orientation == 1) {
                listener.onLandscape();
            } else {
                listener.onPortrait();
            }
        }
    }

    public void destroy() {
        disable();
        listener = null;
    }
}

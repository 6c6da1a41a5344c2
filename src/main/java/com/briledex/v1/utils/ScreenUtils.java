/*
 * Reads and sets the screen orientation, and toggles the full-screen and keep-screen-on window
 * flags on an activity. isLandscape reports an orientation that setLandscape requested at once,
 * while applyOrientationFlags and setKeepScreenOn each add or clear one flag. Every method accepts
 * a null context or activity without failing.
 */
package com.briledex.v1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * 屏幕方向、全屏和常亮
 */
public class ScreenUtils {

    /**
     * An activity that asked for an orientation counts as in it at once, before the
     * configuration has changed; otherwise the configuration tells.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            // Requested values other than these six fixed landscape and portrait ones, such as
            // unspecified or plain sensor, fall through to the configuration.
            switch (((Activity) context).getRequestedOrientation()) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    return true;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    return false;
                default:
                    break;
            }
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setLandscape(Activity activity, boolean landscape) {
        if (activity != null) {
            // Landscape uses the sensor variant, so either landscape side follows the device,
            // while portrait is fixed. isLandscape recognises both, so it returns the new value
            // straight after this call.
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Landscape plays full screen, without the status bar.
     */
    public static void applyOrientationFlags(Activity activity, boolean landscape) {
        if (activity == null) {
            return;
        }
        if (landscape) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (activity == null) {
            return;
        }
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

/*
 * Keeps a process-wide static flag that says whether an activity is resumed. Resuming sets it to
 * true, pausing sets it to false, and the other lifecycle callbacks do nothing. Callers poll
 * isForeground, and the flag only changes while an instance is registered as lifecycle callbacks.
 */
package com.daldevik.simpleplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.briledex.v1.log.Logger2;

@TargetApi(14)
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private final String tag = "ActivityLifecycle";

    /**
     * The flag is static and shared by every instance, so it reads false between one activity's
     * pause and the next one's resume.
     */
    private static boolean foreground = false;

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        foreground = false;
        // The guard skips building the log string when debug logging is off.
        if (Logger2.isDebug()) {
            Logger2.debug(tag, "onActivityPaused " + activity.getComponentName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = true;
        if (Logger2.isDebug()) {
            Logger2.debug(tag, "onActivityResumed " + activity.getComponentName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}

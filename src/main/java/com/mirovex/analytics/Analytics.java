/*
 * Static facade that forwards page-lifecycle and event calls to a single registered
 * AnalyticsListener. Until setListener is called, or after it is given null, every forwarding
 * method does nothing.
 */
package com.mirovex.analytics;

import android.app.Activity;

public class Analytics {

    /**
     * Shared by all the static methods. Each call reads it at the null check and again at the
     * call, and setListener simply overwrites it, so the last registration wins.
     */
    private static AnalyticsListener listener;

    public static void onPageStart(Activity activity) {
        if (listener != null) {
            listener.onPageStart(activity);
        }
    }

    public static void onPageStartWithDuration(Activity activity, long duration) {
        if (listener != null) {
            listener.onPageStartWithDuration(activity, duration);
        }
    }

    public static void setListener(AnalyticsListener listener1) {
        listener = listener1;
    }

    public static void onEvent(String eventName) {
        if (listener != null) {
            listener.onEvent(eventName);
        }
    }

    public static void onEventWithParams(String eventcode, String label, String value) {
        if (listener != null) {
            listener.onEventWithParams(eventcode, label, value);
        }
    }

    public static void onPageEnd(Activity activity) {
        if (listener != null) {
            listener.onPageEnd(activity);
        }
    }

    public static void onPageResume(Activity activity) {
        if (listener != null) {
            listener.onPageResume(activity);
        }
    }

}

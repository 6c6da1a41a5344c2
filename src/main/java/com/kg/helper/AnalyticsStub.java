/*
 * Second analytics hook in which every method returns at once without doing anything, so callers
 * such as AppLifecycleHandler can call it at each lifecycle point with no effect.
 */
package com.kg.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class AnalyticsStub {
    public static void attach(Application app) {
    }

    public static void attach(Context context) {
    }

    public static void onPageStart(String screenName) {
    }

    public static void onPageEnd(String screenName) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }


    public static void onEvent(String name) {
    }
}

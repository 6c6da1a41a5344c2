/*
 * Callbacks that Analytics forwards its calls to one for one, with the same arguments; an
 * implementation is registered through Analytics.setListener.
 */
package com.mirovex.analytics;

import android.app.Activity;

public interface AnalyticsListener {

    public void onPageStart(Activity activity);
    public void onPageStartWithDuration(Activity activity, long duration);
    public void onEvent(String eventName);
    public void onEventWithParams(String eventcode, String label, String value);
    public void onPageEnd(Activity activity);
    public void onPageResume(Activity activity);


}

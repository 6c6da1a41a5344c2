/*
 * Forwards page and event callbacks from the analytics library to StatisticsManager, the
 * MobclickAgent wrapper and a no-op hook. Page end is where app exit is detected.
 */
package com.kg.bridge;

import android.app.Activity;

import com.mirovex.analytics.AnalyticsListener;
import com.daldevik.miniplayer.MiniPlayerManager;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ActivityStateUtil;
import com.briledex.v1.global.SettingsManager;

public class AppLifecycleHandler implements AnalyticsListener {
    @Override
    public void onPageEnd(Activity activity) {
        // Counts as an app exit only when the app is not in the foreground and the mini player is
        // not showing.
        if (!ActivityStateUtil.isAppOnForeground(activity) && !MiniPlayerManager.getInstance().isShowing()) {
            StatisticsManager.getInstance().checkAppExit();
            long initTime = SettingsManager.getInstance().getLong("f_init_time", -1L);
            // Writes 200 only when the stored value differs, so repeated exits do not rewrite it.
            if (initTime != 200L) {
                SettingsManager.getInstance().putLong("f_init_time", 200L);
            }
        }
    }

    @Override
    public void onPageStart(Activity activity) {
        StatisticsManager.getInstance().onAppEnter(2);
    }

    @Override
    public void onEvent(String name){
        StatisticsManager.getInstance().reportSimpleEvent(name);
    }

    @Override
    public void onEventWithParams(String category, String subCategory, String message){
        StatisticsManager.getInstance().reportLoadDataFail(category, subCategory, message);
    }

    @Override
    public void onPageStartWithDuration(Activity activity, long duration) {
        // Ends the MobclickAgent session through its onPause, then adds duration to the page
        // display total.
        AnalyticsHelper.onPause(activity);
        AnalyticsStub.onActivityStart(activity);
        StatisticsManager.getInstance().addPageDisplayTime(duration);
    }

    @Override
    public void onPageResume(Activity activity) {
        AnalyticsHelper.onResume(activity);
        AnalyticsStub.onActivityResume(activity);
        // Stored in whole seconds: 5,500 ms becomes 5.
        SettingsManager.getInstance().putLong("kg_last_used_time", System.currentTimeMillis() / 1000L);
    }
}

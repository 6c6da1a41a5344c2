/*
 * Accumulates time spent on main tabs in the persisted setting "kg_main_tab_stay_time" and reports
 * it with the current tab tag. Start marks entry time, stop adds the elapsed time, deliver reports
 * the total, and reset clears it.
 */
package com.kg.v1.base;

import android.text.TextUtils;

import com.kg.v1.MainActivity;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.global.SettingsManager;

public abstract class AbsMainTabFragment extends AbsHandlerFragment {
    private long enterTabTime;

    public void stopRecordingTabStayTime() {
        // Zeroing the mark makes a repeated stop add nothing. For example, entering at 1000 ms and
        // stopping at 4000 ms adds 3000.
        if (enterTabTime != 0) {
            long pasterTime = SettingsManager.getInstance().getLong("kg_main_tab_stay_time", 0);
            pasterTime += System.currentTimeMillis() - enterTabTime;
            SettingsManager.getInstance().putLong("kg_main_tab_stay_time", pasterTime);
            enterTabTime = 0;
        }
    }

    public void startRecordingTabStayTime() {
        enterTabTime = System.currentTimeMillis();
    }

    public void resetRecordingTabStayTime() {
        SettingsManager.getInstance().putLong("kg_main_tab_stay_time", 0);
        enterTabTime = 0;
    }

    public void deliverTabStayTime() {
        String tabId = MainActivity.currentTabTag();
        long tabStayTime = SettingsManager.getInstance().getLong("kg_main_tab_stay_time", 0);
        if (!TextUtils.isEmpty(tabId)) {
            StatisticsManager.getInstance().reportMainTabChanged(tabId, String.valueOf(tabStayTime));
        }
    }
}

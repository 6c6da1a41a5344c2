/*
 * Applies ScreenSize on creation and reports each page lifecycle step to Analytics, with onPause
 * sending the time spent since the last onResume.
 */
package com.kg.v1.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirovex.analytics.Analytics;
import com.mirovex.v1.util.ScreenSize;

public class BaseActivity extends FragmentActivity {
    /**
     * Written in onResume and read in onPause, which always follows it, so a resume at 1000 ms and
     * a pause at 4500 ms reports 3500.
     */
    private long pageStartTimeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSize.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageStartWithDuration(this, System.currentTimeMillis() - pageStartTimeStamp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageStartTimeStamp = System.currentTimeMillis();
        Analytics.onPageResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onPageStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onPageEnd(this);
    }
}

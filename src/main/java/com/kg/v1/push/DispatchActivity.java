package com.kg.v1.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a push or local message notification: hands the message on to {@link PushView#dispatch}.
 */
public class DispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushView.dispatch(this, getIntent());
        finish();
    }
}

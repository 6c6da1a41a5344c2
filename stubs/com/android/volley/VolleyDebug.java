package com.android.volley;

/**
 * The app's own switch for Volley's debug log, written here beside Volley 1.0.19.
 */
public class VolleyDebug {

    public static void enable() {
        VolleyLog.DEBUG = true;
    }
}

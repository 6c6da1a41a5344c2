package com.android.volley;

/**
 * The app's own switch for Volley's debug log, written here beside Volley 1.0.19 (the first commit
 * names it only by this short name).
 */
public class l {

    public static void a() {
        VolleyLog.DEBUG = true;
    }
}

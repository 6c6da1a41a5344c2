package com.android.volley.cookies;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The app's own cookie set-up, written here beside Volley 1.0.19: Volley's HttpURLConnection stack
 * keeps and sends the server's cookies through the process-wide cookie handler that this installs.
 */
public class CookieSetup {

    public static void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }
}

/*
 * Download requests' User-Agent: the system http.agent property, else one built from the Android
 * release and device model.
 */
package com.download.v1.utils;

import android.os.Build;

/**
 * The User-Agent of download requests.
 */
public class UserAgentUtils {

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}

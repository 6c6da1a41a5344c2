package com.download.v1.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network of downloads; its kind comes from NetWorkTypeUtils.getNetworkStatus.
 */
public class NetworkUtils {

    /** The connected network, null when there is none. */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}

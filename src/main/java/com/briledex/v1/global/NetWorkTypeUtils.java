/*
 * Classifies the active connection as off, Wi-Fi or a mobile speed class from ConnectivityManager,
 * and answers availability by comparing that class with OFF.
 */
package com.briledex.v1.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型
 */
public class NetWorkTypeUtils {

    /**
     * MOBILE_3G stands for every mobile network faster than 2G.
     */
    public enum NetworkStatus {
        OFF, WIFI, MOBILE_2G, MOBILE_3G
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        if (context == null) {
            return NetworkStatus.OFF;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.OFF;
        }
        // Any connected non-mobile type, such as Ethernet or Bluetooth, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.WIFI;
        }
        // Only the five listed subtypes count as 2G; any other, including unknown ones, falls to
        // MOBILE_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkStatus.MOBILE_2G;
            default:
                return NetworkStatus.MOBILE_3G;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkStatus(context) != NetworkStatus.OFF;
    }

    /**
     * @param networkAvailable false when the caller was told the network is off
     */
    public static boolean isNetworkAvailable(boolean networkAvailable) {
        // Short-circuits: with false the system is never asked; with true the live status from
        // AppContext's context decides, and a null context reads as OFF.
        return networkAvailable && isNetworkAvailable(AppContext.getContext());
    }
}

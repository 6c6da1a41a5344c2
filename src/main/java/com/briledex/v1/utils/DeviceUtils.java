/*
 * Tells whether Build.MANUFACTURER is Xiaomi, ignoring case.
 */
package com.briledex.v1.utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

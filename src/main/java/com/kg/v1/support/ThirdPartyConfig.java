/*
 * Decides which social share SDKs are offered, from integer settings that default to 1, and
 * exposes two static debug switches plus a fixed single-tab answer.
 */
package com.kg.v1.support;

import android.os.Build;

import com.kg.helper.AppHelper;
import com.briledex.v1.global.SettingsManager;

public class ThirdPartyConfig {

    public static boolean forceEnabled;

    public static boolean debugEnabled;

    public static boolean isSinaOpen() {
        boolean enabled = true;
        // Sina is off when its setting is 0 or the API level is below 14. Otherwise it is on only
        // if AppHelper.initSinaSdk succeeds, and that init runs on every call that gets this far.
        boolean key = SettingsManager.getInstance().getInt("kg_sina_open", 1) == 0;
        boolean condition = Build.VERSION.SDK_INT < 14;
        if (key || condition) {
            enabled = false;
        }
        if (enabled) {
            enabled = AppHelper.initSinaSdk();
        }
        return enabled;
    }

    public static boolean isQqOpen() {
        // QQ and WeChat are on only for exactly 1. A value of 2 keeps Sina on but turns these off.
        return SettingsManager.getInstance().getInt("kg_qq_open", 1) == 1;
    }

    public static boolean isWechatOpen() {
        return SettingsManager.getInstance().getInt("kg_wechat_open", 1) == 1;
    }

    /**
     * The home screen keeps both its recommend and channel tabs.
     */
    public static boolean isSingleTabMode() {
        return false;
    }

    public static boolean isForceEnabled() {
        return forceEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

}

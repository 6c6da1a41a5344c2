/*
 * Extends the mirovex AppContext, storing the Context in its shared holder through setContext and
 * exposing it through get. Alongside it keeps app-wide strings in public statics that callers set
 * directly.
 */
package com.briledex.v1.global;

import android.content.Context;

/**
 * 应用信息：渠道、包名、平台、版本和当前用户。
 * The Context is the one com.mirovex.v1.app.AppContext holds, so every holder reads the same one.
 */
public class AppContext extends com.mirovex.v1.app.AppContext {

    public static String platform;
    public static String channel;
    public static String packageName;
    public static String userId;
    public static String userToken;
    private static String appVersion;
    private static AppContext instance;

    /**
     * getInstance returns null until init has run.
     */
    public static void init(Context context) {
        setContext(context);
        instance = new AppContext();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context get() {
        return getContext();
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}

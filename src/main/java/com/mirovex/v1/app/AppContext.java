/*
 * Holds one Context in a static field so that code without its own Context can reach one, and
 * reads the index card style setting. getContext returns null and hasContext returns false until
 * setContext is called.
 */
package com.mirovex.v1.app;

import android.content.Context;

import com.briledex.v1.global.SettingsManager;

/**
 * 一个便捷的应用程序实例，有些必须要传{@link android.content.Context}的方法无法调用时
 * 可在没有任何Context实例的情形下，先手动调用{@link #setContext(Context)}
 * 指定一个Context后再调用
 */
public class AppContext {

    private static Context context;
    public static boolean enabled;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean hasContext(){
        return context != null;
    }

    public static int getIndexCardStyle() {
        // Returns 0 when the key has never been saved.
        return SettingsManager.getInstance().getInt("kg_index_card_style", 0);
    }

}

/*
 * Wraps one private SharedPreferences file, kg_settings, behind a shared instance; every getter
 * and putter looks the file up again through context(), so it works as soon as any context can be
 * found.
 */
package com.briledex.v1.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 SharedPreferences 中。
 * Works before the Application has set its context.
 */
public class SettingsManager {

    private static final String PREFS_NAME = "kg_settings";
    private static final SettingsManager instance = new SettingsManager();

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * The process's Application, which is there before any holder is set; AppContext's context
     * where there is none (a context handed in by a plugin host).
     */
    private static Context context() {
        // Reflection on the hidden ActivityThread.currentApplication; a failure is printed and
        // falls through to the holder's context.
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppContext.getContext();
    }

    public SharedPreferences getPreferences() {
        // The platform caches each SharedPreferences by name, so repeated lookups return the same
        // object and see each other's edits.
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value but a process kill just after may lose it.
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in kg_settings, the device id and engineer switches included.
        getPreferences().edit().clear().apply();
    }
}

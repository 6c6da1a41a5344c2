/*
 * Keeps the engineer-mode switches as static flags that init copies from the stored settings and
 * reset turns off in memory, with a getter and setter per switch. Reads before init see false for
 * every switch and null for abid.
 */
package com.briledex.v1.debug;

import com.briledex.v1.global.SettingsManager;

/**
 * 工程模式的开关，启动时从设置中读取
 */
public class DebugConfig {

    /**
     * Plain statics with no locking; they live for the process and stay false until init or a
     * setter changes them.
     */
    private static boolean debugMode;
    private static boolean eventToastOpen;
    private static boolean p0ToastOpen;
    private static boolean videoReasonRecommendationOpen;
    private static boolean testEnv;
    private static boolean playTsOpen;
    private static boolean sessionIdOpen;
    private static String abid;

    /**
     * Reads each key with false as default, or "" for abid, so a fresh install starts with every
     * switch off; run it before any switch is read.
     */
    public static void init() {
        SettingsManager settings = SettingsManager.getInstance();
        debugMode = settings.getBoolean("debug_mode", false);
        eventToastOpen = settings.getBoolean("event_toast_switch", false);
        p0ToastOpen = settings.getBoolean("p0_toast_switch", false);
        videoReasonRecommendationOpen = settings.getBoolean("video_reason_recommendation_switch", false);
        testEnv = settings.getBoolean("test_env_switch", false);
        playTsOpen = settings.getBoolean("play_ts_switch", false);
        sessionIdOpen = settings.getBoolean("session_id_switch", false);
        abid = settings.getString("kuai_geng_abid_setup", "");
    }

    /**
     * Turns every switch off; the caller clears the stored switches.
     */
    public static void reset() {
        debugMode = false;
        eventToastOpen = false;
        p0ToastOpen = false;
        videoReasonRecommendationOpen = false;
        testEnv = false;
        playTsOpen = false;
        sessionIdOpen = false;
        // reset leaves abid as "" rather than null, matching what init gives when no id is stored.
        abid = "";
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * None of the setters write to the settings, so a change lasts only until the next init.
     */
    public static void setDebugMode(boolean open) {
        debugMode = open;
    }

    public static boolean isEventToastOpen() {
        return eventToastOpen;
    }

    /**
     * Returns the same flag as isEventToastOpen.
     */
    public static boolean isEventToastEnabled() {
        return eventToastOpen;
    }

    public static void setEventToastOpen(boolean open) {
        eventToastOpen = open;
    }

    public static boolean isP0ToastOpen() {
        return p0ToastOpen;
    }

    public static void setP0ToastOpen(boolean open) {
        p0ToastOpen = open;
    }

    public static boolean isVideoReasonRecommendationOpen() {
        return videoReasonRecommendationOpen;
    }

    public static void setVideoReasonRecommendationOpen(boolean open) {
        videoReasonRecommendationOpen = open;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static void setTestEnv(boolean open) {
        testEnv = open;
    }

    public static boolean isPlayTsOpen() {
        return playTsOpen;
    }

    public static void setPlayTsOpen(boolean open) {
        playTsOpen = open;
    }

    public static boolean isSessionIdOpen() {
        return sessionIdOpen;
    }

    public static void setSessionIdOpen(boolean open) {
        sessionIdOpen = open;
    }

    public static String getAbid() {
        return abid;
    }

    public static void setAbid(String id) {
        abid = id;
    }

    /**
     * No engineer switch holds TS caching back; the remote setting decides.
     */
    public static boolean isTsCacheAllowed() {
        return true;
    }
}

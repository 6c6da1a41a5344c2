/*
 * Wraps android.util.Log behind one static debug flag: every method checks it directly or through
 * the method it forwards to, and the many short names are aliases for the same few levels.
 */
package com.briledex.v1.log;

import android.util.Log;

/**
 * 日志输出，debug 开关关闭时不输出任何日志
 */
public class Logger2 {

    /**
     * Starts true, so logs print until setDebug(false) is called; the field is not volatile, so a
     * change on one thread may be seen late on another.
     */
    private static boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * isDebug, isDebugEnabled, isEnabled and isLogEnabled all return the same flag.
     */
    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static boolean isLogEnabled() {
        return debug;
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void debug(String tag, String subTag, String msg) {
        // The sub-tag is joined to the message with a space, so ("A", "B", "x") logs "B x" under
        // tag A.
        if (debug) Log.d(tag, subTag + " " + msg);
    }

    public static void debugTagged(String tag, String subTag, String msg) {
        debug(tag, subTag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * The only variant that logs a Throwable; its stack trace goes out with Log.d.
     */
    public static void d(String tag, String msg, Throwable t) {
        if (debug) Log.d(tag, msg, t);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void info(String tag, String subTag, String msg) {
        if (debug) Log.i(tag, subTag + " " + msg);
    }

    public static void infoTagged(String tag, String subTag, String msg) {
        info(tag, subTag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * log and logInfo write at info level, not debug.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (debug) Log.w(tag, msg);
    }

    public static void warn(String tag, String subTag, String msg) {
        if (debug) Log.w(tag, subTag + " " + msg);
    }

    public static void error(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}

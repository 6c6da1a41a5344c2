package com.download.v1.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text helpers of the download screens and storage.
 */
public class CommonUtils {

    /**
     * Bytes as text with one decimal in the largest unit that fits, for example 1536 gives
     * "1.5KB" and 0 or less "0B".
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + "B" : String.format(Locale.ENGLISH, "%.1f%s", value, units[unit]);
    }

    /** null shows as "". */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    /** The name as it sorts: trimmed, null as "". */
    public static String toSortKey(String name) {
        return name == null ? "" : name.trim();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** A negative value, never a valid index, gives defaultValue. */
    public static int orDefaultInt(int value, int defaultValue) {
        return value < 0 ? defaultValue : value;
    }
}

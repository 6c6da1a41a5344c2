package com.briledex.v1.global;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.player.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 文本、数字和大小的显示格式
 */
public class NumberFormatUtil {

    /**
     * Null gives an empty string; any other text stays as it is.
     */
    public static String format(String text) {
        return text == null ? "" : text;
    }

    /**
     * An empty count reads as "0".
     */
    public static String parseNumberText(String text) {
        return TextUtils.isEmpty(text) ? "0" : text.trim();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    /**
     * Counts of 10000 and up are shown in units of 10000 with one decimal, 12345 gives "1.2万";
     * smaller or unparseable counts stay as they are.
     */
    public static String formatCount(Context context, String count) {
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (Exception e) {
            return format(count);
        }
        if (value < 10000) {
            return String.valueOf(value);
        }
        String number = String.format(Locale.US, "%.1f", value / 10000f);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return context.getString(R.string.kg_count_ten_thousand, number);
    }

    /**
     * 13812345678 gives 138****5678; shorter numbers stay as they are.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return format(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Bytes with two decimals in the largest unit below 1024: 1536 gives "1.50KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f", value) + units[unit];
    }

    /**
     * A size from formatSize with one decimal and no trailing zero: "48.00GB" gives "48GB",
     * "12.34MB" gives "12.3MB".
     */
    public static String simplifySize(String size) {
        if (TextUtils.isEmpty(size)) {
            return format(size);
        }
        int end = 0;
        while (end < size.length() && (Character.isDigit(size.charAt(end)) || size.charAt(end) == '.')) {
            end++;
        }
        try {
            String number = String.format(Locale.US, "%.1f", Double.parseDouble(size.substring(0, end)));
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
            return number + size.substring(end);
        } catch (NumberFormatException e) {
            return size;
        }
    }

    /**
     * The top-level fields of a JSON object as strings; null for text that is no JSON object.
     */
    public static Map<String, String> jsonToMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An HLS stream (.m3u8), which the system player can play.
     */
    public static boolean isSupportedUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).contains(".m3u8");
    }
}

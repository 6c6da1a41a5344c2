/*
 * Finds the distribution channel name baked into the APK and caches it. readChannel tries the
 * in-memory value, then the value saved in default preferences for the current version code, then
 * scans the APK's META-INF entries. Only a value found by the scan is saved, together with the
 * version code, so an app update forces a fresh scan.
 */
package com.kg.v1.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.briledex.v1.log.Logger2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道号工具类
 *
 */

public class ChannelUtil {

    /**
     * Kept in memory for the process. Once non-empty, readChannel returns it without touching
     * preferences or the APK.
     */
    private static String channel;

    public static String getChannel(Context context) {
        if (!"".equals(""))
            return "";
        // "norelease" is returned whenever no channel can be found.
        return readChannel(context, "norelease");
    }

    public static String readChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = readCachedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // The same "acosch" string is also the preferences key that saveChannel writes.
        channel = findChannelInApk(context, "acosch");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }

        // The default is returned without being cached, so the next call repeats the scan.
        return defaultChannel;
    }

    /**
     * 读取缓存的渠道号，缓存的版本号与当前版本号不一致时返回空
     *
     * @param context Context
     * @return String channel
     */
    private static String readCachedChannel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int v = getVersionCode(context);
        // An unknown current version, no saved version, or a different saved version all give an
        // empty string and force a fresh APK scan.
        if (v == -1) {
            return "";
        }

        int oldv = prefs.getInt("acoschv", -1);
        if (oldv == -1) {
            return "";
        }

        if (v != oldv) {
            return "";
        }

        return prefs.getString("acosch", "");
    }

    /**
     * 通过Apk文件解析获得渠道号
     *
     * @param context Context
     * @param prefix  渠道前缀
     * @return 渠道号
     */
    private static String findChannelInApk(Context context, String prefix) {
        String apkPath = context.getApplicationInfo().sourceDir;
        // The first entry whose name starts with META-INF/ followed by the prefix is taken.
        String prefixFile = "META-INF/" + prefix;
        String channel = "";

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(prefixFile)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            Logger2.warn("ChannelUtil", e.getMessage());
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger2.warn("ChannelUtil", e.getMessage());
                }
            }
        }

        // Everything after the first underscore is the channel: "META-INF/acosch_abc_1" gives
        // "abc_1". No match, or a name with no text after an underscore, gives an empty string.
        String[] split = channel.split("_");
        return (split == null || split.length < 2) ? "" : channel.substring(split[0].length() + 1);
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 signals a failed lookup, and readCachedChannel then skips the cache.
        return -1;
    }

    private static void saveChannel(Context context, String ch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("acosch", ch);
        // The current version code is saved with the channel, so a later version rejects the
        // cached value.
        edit.putInt("acoschv", getVersionCode(context));
        edit.apply();
    }

}

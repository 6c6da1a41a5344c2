/*
 * Static helpers that read app and device facts from the PackageManager, ActivityManager, settings
 * and content resolver; most of them catch lookup failures and return a fallback such as "", 0,
 * false or null instead of throwing. The device id and session id are the only state: the first
 * lives in SettingsManager under kg_udid, the second in a static field set from outside.
 */
package com.briledex.v1.global;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

/**
 * 应用和设备的信息
 */
public class AppUtil {

    /**
     * Null until setSessionId is called; RequestManager leaves it out of the common params while
     * it is null or empty.
     */
    private static String sessionId;

    /**
     * A device id made once and kept in the settings.
     */
    public static String getUdid(Context context) {
        String udid = SettingsManager.getInstance().getString("kg_udid", null);
        // An empty stored value counts as missing too, so a blank id is replaced rather than
        // returned.
        if (TextUtils.isEmpty(udid)) {
            // A random UUID without dashes, 32 hex characters; once stored, later calls read it
            // back instead of making a new one.
            udid = UUID.randomUUID().toString().replace("-", "");
            SettingsManager.getInstance().putString("kg_udid", udid);
        }
        return udid;
    }

    /**
     * The analytics key from the manifest's meta-data UMENG_APPKEY, or "" without one.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_APPKEY") != null) {
                return String.valueOf(info.metaData.get("UMENG_APPKEY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure, not only an unknown package, yields 0.
            return 0;
        }
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether a process of {@code packageName} is in the foreground.
     */
    public static boolean isTopPackage(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list is treated like no foreground match.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process matches by its own name or by any package it hosts, and only at
                // foreground importance; visible or service processes don't count.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && (packageName.equals(process.processName)
                        || (process.pkgList != null && java.util.Arrays.asList(process.pkgList).contains(packageName)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the video through the app's own link lanmeza://kg.web/v?vid=ID; false when no
     * installed app takes that link.
     */
    public static boolean tryOpenVideo(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanmeza://kg.web/v?vid=" + videoId));
        // NEW_TASK lets a non-Activity context such as the Application start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is built first so resolveActivity can check it; with no handler the method
        // returns false instead of letting startActivity throw.
        if (context == null || TextUtils.isEmpty(videoId)
                || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The file path of a file:// or content:// uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks only for the DATA column; a provider that leaves it empty gives null, and
                // one that throws ends in the catch and also gives null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return of a found path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}

/*
 * Reads Intent extras so that a null Intent or a read that throws yields null or the caller's
 * default, and asks the media scanner to index a file by its path.
 */
package com.briledex.v1.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intent 的读取；Intent 为空或数据损坏时返回默认值
 */
public class IntentExtras {

    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getStringExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Lets the gallery see a file that was just written.
     */
    public static void notifyMediaScanner(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}

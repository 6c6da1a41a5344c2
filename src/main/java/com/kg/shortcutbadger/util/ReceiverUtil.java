/*
 * Asks the package manager for broadcast receivers that match the given intent, and returns true
 * only when the result is non-null and holds at least one entry.
 */
package com.kg.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ReceiverUtil {

    public static boolean isReceiverRegistered(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }
}

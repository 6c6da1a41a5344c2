/*
 * Puts a number on the app's launcher icon by broadcasting the launcher badge intent with the
 * count and the launch activity's package and class; removeBadge sends a count of zero.
 */
package com.kg.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.kg.shortcutbadger.util.ReceiverUtil;

/**
 * Sets the number on the app's launcher icon through the launcher badge broadcast, where a launcher
 * listens for it.
 */
public class BadgeUtil {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        // With no launch activity there is no component to name in the broadcast, so nothing is
        // sent.
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0, e.g. -3 becomes 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        if (ReceiverUtil.isReceiverRegistered(context, intent)) {
            context.sendBroadcast(intent);
        }
    }

    public static void removeBadge(Context context) {
        setBadgeCount(context, 0);
    }
}

/*
 * Creates the app's launcher shortcut and checks whether one exists. buildShortcutIntent describes
 * the shortcut, and createShortcut turns that description into the install broadcast. hasShortcut
 * queries the favourites table of several launcher providers for a row with the given title.
 */
package com.kg.v1.tools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanveto.player.R;

/**
 * The app's home-screen shortcut: the intent a launcher asks for, the install broadcast, and the look-up in
 * the launcher's favourites.
 */
public class ShortcutHelper {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * hasShortcut tries these providers in order, and the first one that returns a matching row
     * decides.
     */
    private static final String[] LAUNCHER_AUTHORITIES = {"com.android.launcher.settings",
            "com.android.launcher2.settings", "com.android.launcher3.settings"};

    public static String getShortcutName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * The shortcut description a launcher takes: name, icon (the bitmap, else the resource) and the intent
     * that opens target.
     */
    public static Intent buildShortcutIntent(Context context, String name, int iconRes, Bitmap icon, Class<?> target) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClass(context, target);
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // A bitmap wins over iconRes; iconRes is used only when icon is null.
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        }
        return shortcut;
    }

    public static void createShortcut(Context context, String name, int iconRes, Class<?> target, Bitmap icon) {
        Intent shortcut = buildShortcutIntent(context, name, iconRes, icon, target);
        shortcut.setAction(ACTION_INSTALL_SHORTCUT);
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    public static boolean hasShortcut(Context context, String name) {
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                // Only the title column is read, matched against name exactly. A launcher without
                // such a provider, or one that refuses the query, returns null or throws, and the
                // loop moves on to the next one.
                cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title"}, "title=?", new String[]{name}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception ignore) {
                // a launcher that doesn't share its favourites
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // true.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}

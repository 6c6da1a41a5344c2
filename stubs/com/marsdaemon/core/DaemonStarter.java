package com.marsdaemon.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Stand-in for the keep-alive daemon library (not served). It starts no daemon processes, which a host
 * without processes can't run; the alarm is set with the platform's AlarmManager and starts the target service.
 */
public class DaemonStarter {
    public static boolean legacyMode;

    public DaemonStarter(String processName, String serverName, Context context) {
    }

    public static void scheduleAlarm(Context context, Class<?> target, long intervalMillis) {
        if (context == null || target == null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, target),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis, operation);
    }
}

/*
 * Finds the name of the process the code runs in and compares it with the package name to tell the
 * main process from the app's other processes. getCurrentProcessName tries the platform call on
 * API 28 and up, then the running-process list, then the package name. The other methods all go
 * through it, so a name that can't be resolved counts as the main process.
 */
package com.briledex.v1.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 当前进程：主进程的名字即包名，其他进程（服务、推送守护）为“包名:名字”
 */
public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        // Application.getProcessName exists only from API 28, and a null result falls through to
        // the slower lookup below.
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Any other process of this app.
     */
    public static boolean isServiceProcess(Context context) {
        return getCurrentProcessName(context).startsWith(context.getPackageName() + ":");
    }

    /**
     * Push and other process-wide setup runs in the main process only.
     */
    public static boolean shouldInit(Context context) {
        return isMainProcess(context);
    }
}

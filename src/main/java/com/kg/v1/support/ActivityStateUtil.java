/*
 * Answers whether this app, or a given activity, is in the foreground. isAppOnForeground trusts
 * ForegroundTracker from Lollipop on, and on older systems compares the package of the top running
 * task with AppHelper.packageName. isTopActivity always reads the running task list. Failures are
 * absorbed and reported as not in front.
 */
package com.kg.v1.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.daldevik.simpleplayer.ForegroundTracker;
import com.kg.helper.AppHelper;
import com.briledex.v1.log.Logger2;

import java.util.List;

public class ActivityStateUtil {

    public static void onActivityVisibility(boolean isVisibile, Activity activity) {

    }

    /**
     * 当前应用是否处于前台
     *
     * @return true 应用位于前台，false应用位于后台
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isTop;
        // getRunningTasks reports only the caller's own tasks from Lollipop on, so the tracker's
        // flag decides there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isTop = ForegroundTracker.isForeground();
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            isTop = false;
            // Only the single top task is checked, so the app counts as in front only when it owns
            // the top activity.
            String[] topPackageNames = getTopPackageNames(activityManager);
            String packageName = AppHelper.packageName;
            // A null or empty result, from any failure in getTopPackageNames, leaves isTop false.
            if (null != topPackageNames && topPackageNames.length > 0) {
                for (String tName : topPackageNames) {
                    if (packageName.equals(tName)) {
                        isTop = true;
                        break;
                    }
                }
            }
        }
        if (Logger2.isDebug()) {
            Logger2.debug("ActivityLifecycle", "isAppOnForeground  = " + isTop);
        }
        return isTop;
    }

    public static boolean isTopActivity(Context context, ComponentName cn) {
        // Compares cn with the top activity of the first running task. A SecurityException, a
        // missing manager or an empty list gives false.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
                if (taskList != null && !taskList.isEmpty()) {
                    ActivityManager.RunningTaskInfo info = taskList.get(0);
                    ComponentName topActivity = info.topActivity;
                    return cn.equals(topActivity);
                }
            }
        }catch (SecurityException e){
        }
        return false;
    }

    private static String[] getTopPackageNames(ActivityManager am) {
        String[] names = null;
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (null != tasks && tasks.size() > 0) {
                // Any exception here, such as a null topActivity, is swallowed and yields null,
                // which the caller treats as background.
                String pkg = tasks.get(0).topActivity.getPackageName();
                names = new String[]{pkg};
            }
        } catch (Exception e) {
        }
        return names;
    }

}

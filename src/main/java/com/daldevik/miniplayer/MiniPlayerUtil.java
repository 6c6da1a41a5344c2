/*
 * Float play is allowed exactly when the floating window may be shown.
 */
package com.daldevik.miniplayer;

import android.app.Activity;

/**
 * 悬浮小窗播放的条件
 */
public class MiniPlayerUtil {

    public static boolean canEnterFloatPlay(Activity activity) {
        return MiniPlayerManager.canShowFloatWindow(activity);
    }
}

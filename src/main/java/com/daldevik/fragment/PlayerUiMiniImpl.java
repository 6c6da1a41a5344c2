/*
 * Passes the activity to the native player UI and changes nothing of it.
 */
package com.daldevik.fragment;

import android.app.Activity;

/**
 * 悬浮小窗的播放器界面；提示层按 Float 样式收起返回、分享与进度
 */
public class PlayerUiMiniImpl extends PlayerUiNativeImpl {

    public PlayerUiMiniImpl(Activity activity) {
        super(activity);
    }
}

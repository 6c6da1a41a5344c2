/*
 * Builds the native player UI for the activity and adds no behaviour of its own.
 */
package com.daldevik.fragment;

import android.app.Activity;

/**
 * 好友视频的播放器界面；提示层按 Friends 样式收起自动播放下一个与分享
 */
public class PlayerUiFriendsImpl extends PlayerUiNativeImpl {

    public PlayerUiFriendsImpl(Activity activity) {
        super(activity);
    }
}

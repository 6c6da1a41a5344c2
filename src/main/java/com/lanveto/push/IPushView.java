package com.lanveto.push;

import android.content.Context;

/**
 * What the app does with push registrations and messages.
 */
public interface IPushView {
    void showMsg(Context context, IMessage msg);

    void onReceiverMsg(IMessage msg);

    void onRegisterSuccess(int pushType, String pushId);

    boolean enablePush(int pushType);
}

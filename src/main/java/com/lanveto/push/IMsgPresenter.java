package com.lanveto.push;

import android.content.Context;

/**
 * One push channel: registers with its SDK and hands its messages to the view.
 */
public interface IMsgPresenter<T> {
    void attachView(IPushView view);

    IMsgParser getMsgParser();

    void resume();

    void stop();

    void onResume(Context context);

    void onPause(Context context);

    String getVersionName();

    int getVersionCode();

    void init(Context context);

    void handlerMsg(T message);

    void onClickMsg(String msgId);
}

/*
 * Shows toasts from any thread by sending a message to a handler built on the main looper with a
 * ToastUtil instance as its callback. postToast packs the text into Message.obj and the duration
 * into what, and handleMessage unpacks them into a Toast.
 */
package com.kg.v1.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mirovex.v1.app.AppContext;
import com.briledex.v1.global.HandlerUtil;

/**
 * Toast帮助类
 *
 */
public final class ToastUtil implements Handler.Callback {

    /**
     * Initialised when the class loads, which calls getHandler and so creates the main-looper
     * handler at once.
     */
    private static final Handler handler = HandlerUtil.newHandler(getHandler(), new ToastUtil());

    /**
     * Holder idiom: the main handler is built the first time getHandler reads it.
     */
    private static class MainHandlerHolder {
        static final Handler handler = new Handler(Looper.getMainLooper());
    }

    public static Handler getHandler() {
        return MainHandlerHolder.handler;
    }

    private ToastUtil() {

    }

    public static void showToast(int id) {
        // The resource text is resolved on the calling thread before it is posted.
        postToast(AppContext.getContext().getText(id), 0);
    }

    public static void showToast(CharSequence text) {
        postToast(text, 0);
    }

    private static void postToast(CharSequence text, int duration) {
        // The duration rides in what; 0 matches Toast.LENGTH_SHORT, the length both showToast
        // overloads use.
        Message msg = Message.obtain(handler, duration, text);
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Toast.makeText(AppContext.getContext(), (CharSequence) msg.obj, msg.what).show();
        return true;
    }

}

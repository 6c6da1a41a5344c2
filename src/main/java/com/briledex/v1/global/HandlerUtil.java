package com.briledex.v1.global;

import android.os.Handler;

public class HandlerUtil {

    /**
     * A handler on the looper of {@code base} whose messages go to {@code callback}.
     */
    public static Handler newHandler(Handler base, Handler.Callback callback) {
        return new Handler(base.getLooper(), callback);
    }
}

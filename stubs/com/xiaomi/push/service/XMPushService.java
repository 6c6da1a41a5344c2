package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Xiaomi push SDK's connection service (the SDK is not served): it keeps no connection, as
 * messages reach the app through {@link com.xiaomi.mipush.sdk.MiPushClient}.
 */
public class XMPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

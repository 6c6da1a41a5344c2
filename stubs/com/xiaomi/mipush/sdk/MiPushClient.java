package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's client (the SDK is not served). Registering answers at once with a
 * registration id made from the app id and package; commands and messages reach the app's
 * {@link PushMessageReceiver} as the broadcast {@link #ACTION_RECEIVE_MESSAGE}, as the SDK's service sends them.
 */
public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final String EXTRA_CLICKED = "mipush_clicked";

    public static void registerPush(Context context, String appId, String appKey) {
        if (context == null) {
            return;
        }
        String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
        deliver(context, ACTION_RECEIVE_MESSAGE, new MiPushCommandMessage("register", 0L, Arrays.asList(regId)));
    }

    public static void unregisterPush(Context context) {
        if (context != null) {
            deliver(context, ACTION_RECEIVE_MESSAGE, new MiPushCommandMessage("unregister", 0L, null));
        }
    }

    public static void setAlias(Context context, String alias, String category) {
        // An alias needs a value; an empty one fails as the SDK's would.
        long result = alias == null || alias.length() == 0 ? 1L : 0L;
        deliver(context, ACTION_RECEIVE_MESSAGE, new MiPushCommandMessage("set-alias", result, Arrays.asList(alias)));
    }

    public static void reportMessageClicked(Context context, String messageId) {
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    static void deliver(Context context, String action, Serializable payload) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}

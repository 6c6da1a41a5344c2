package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/**
 * Stand-in for the Huawei push SDK's manager (the SDK is not served). A token request answers at once with a
 * token made from the package, as the broadcast the SDK sends to the app's receiver.
 */
public class PushManager {

    public enum PushFeature {
        LOCATION_BASED_MESSAGE
    }

    public static void enableFeature(Context context, PushFeature feature, boolean enabled) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enabled) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enabled) {
    }

    public static void requestToken(Context context) {
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString());
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }
}

/*
 * Receives callbacks from the Huawei push agent: pass-through payloads are decoded and forwarded
 * to PushClient as raw HwMessage objects, a true connection state triggers a token request, and
 * tokens are reported to PushClient as channel 3.
 */
package com.lanveto.push.hwpush;

import android.content.Context;
import android.os.Bundle;

import com.lanveto.push.IMessage;
import com.briledex.v1.log.Logger2;
import com.lanveto.push.PushClient;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushManager;

public class HwPushReceiver extends PushEventReceiver {

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Decoded as UTF-8; any failure here or while PushClient handles the message is caught
            // and printed, so the payload is dropped.
            String strContent = new String(msg, "UTF-8");
            Logger2.d(HwMessagePresenter.TAG, "收到一条Push消息： " + strContent);
            IMessage<String> hwMessage = new HwMessage();
            hwMessage.setMessage(strContent);
            PushClient.shared().onReceiverMsg(context, hwMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean state) {
        super.onPushState(context, state);
        Logger2.d(HwMessagePresenter.TAG, "onPushState:" + state);
        // A token is requested again each time the state is true, so onToken may run more than
        // once.
        if (state) {
            PushManager.requestToken(context);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Logger2.d(HwMessagePresenter.TAG, content);
        // Reported under the same number that HwMessage.getType returns.
        PushClient.shared().onRegisterSucc(3, token);
    }
}

/*
 * Receives Xiaomi push SDK callbacks and feeds messages and registration results into PushClient.
 * Pass-through messages are always forwarded; notification messages are forwarded on arrival only
 * on non-Xiaomi devices, after the shown notification is cancelled, and on click only when they
 * carry extras, flagged to jump at once. A successful register command reports the registration id
 * as channel 1 and sets the alias to PushClient's udid, retrying failed alias sets through a
 * static counter shared by all receiver instances.
 */
package com.lanveto.push.mipush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lanveto.push.IMessage;
import com.briledex.v1.log.Logger2;
import com.lanveto.push.PushClient;
import com.lanveto.util.Unobfuscatable;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.push.service.XMPushService;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver implements Unobfuscatable {
    /**
     * Read once per receiver instance; gates the verbose logging in each callback.
     */
    public boolean mDebug = Logger2.isDebug();
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    /**
     * Lower-cased once when the class loads, so isXiaoMI compares against "xiaomi" without case
     * issues.
     */
    public static final String manufacture = Build.MANUFACTURER.toLowerCase();
    private static final String TAG = "MiPush";
    private static volatile int retrySetAliCount = 0;

    public MiPushMessageReceiver() {
    }

    public static boolean isXiaoMI() {
        return manufacture.equals("xiaomi");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (mDebug) {
            Logger2.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        }

        // A topic takes priority; the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        IMessage<MiPushMessage> miMessage = new MiMessage();
        miMessage.setMessage(message);
        PushClient.shared().onReceiverMsg(context, miMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (mDebug) {
            Logger2.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
        }
        // Clicks without an extras map are ignored; forwarded ones carry nowJump true.
        if (message.getExtra() != null) {
            IMessage<MiPushMessage> miMessage = new MiMessage();
            miMessage.setMessage(message);
            miMessage.setNowJump(true);
            PushClient.shared().onReceiverMsg(context, miMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (mDebug) {
            Logger2.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        }

        if (!isXiaoMI()) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The cancelled id adds the package name hash, truncated to a multiple of ten, to
                // the notify id: for a hash of 1234567 and notify id 5 this is 1234560 + 5 =
                // 1234565. Errors are swallowed so clearNotification below still runs.
                notificationManager.cancel(message.getNotifyId() + (context.getPackageName().hashCode() / 10) * 10);
            } catch (Throwable e) {
            }

            // 尽早取消通知
            MiPushClient.clearNotification(context, message.getNotifyId());
            if (message.getExtra() != null) {//消息处理
                IMessage<MiPushMessage> miMessage = new MiMessage();
                miMessage.setMessage(message);
                PushClient.shared().onReceiverMsg(context, miMessage);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null rather than an index error.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // On success the first argument is the registration id; after either outcome
            // XMPushService is started.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                if (mDebug) {
                    Logger2.e(TAG, "COMMAND_REGISTER is succ:" + mRegId);
                }
                PushClient.shared().onRegisterSucc(1, mRegId);
                // The alias is the device udid from PushClient; its result returns to this method
                // as a set-alias command.
                MiPushClient.setAlias(context, PushClient.shared().getUdid(), null);
            } else {
                PushClient.shared().onRegisterError(1);
            }

            Intent intent = new Intent();
            intent.setClass(context, XMPushService.class);
            context.startService(intent);
        }
        if ("set-alias".equals(command)) {
            if (message.getResultCode() != 0L) {
                // A failed alias set is retried at most 30 times per process. The
                // counter is never reset on success.
                if (retrySetAliCount < 30) {
                    retrySetAliCount++;
                    MiPushClient.setAlias(context, PushClient.shared().getUdid(), null);
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only logs; the registration outcome is handled in onCommandResult.
        if (mDebug) {
            Logger2.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        if (mDebug) {
            Logger2.v(TAG, "onReceiveMessage. " + message.toString());
        }
    }
}

/*
 * Drives Xiaomi push registration and delivers parsed messages to the attached view. init stores
 * the context and registers with the app id and key held by PushClient; resume and stop
 * re-register and unregister with that stored context, so init must come first. Registration
 * results come back through MiPushMessageReceiver, and messages parsed by MiPushMsgParse reach
 * handlerMsg.
 */
package com.lanveto.push.mipush;

import android.content.Context;

import com.lanveto.push.IMsgParser;
import com.lanveto.push.IMsgPresenter;
import com.lanveto.push.IPushView;
import com.briledex.v1.log.Logger2;
import com.lanveto.push.PushClient;
import com.briledex.v1.tools.ProcessUtil;
import com.lanveto.util.Unobfuscatable;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiMessagePresenter implements IMsgPresenter<MiMessage>, Unobfuscatable {
    public final static String TAG = "MiPush";
    private Context mContext;
    private IPushView mPushView;

    @Override
    public void attachView(IPushView view) {
        this.mPushView = view;
    }

    @Override
    public IMsgParser getMsgParser() {
        return new MiPushMsgParse();
    }

    @Override
    public void resume() {
        Logger2.d(TAG, "resume mipush");
        MiPushClient.registerPush(mContext, PushClient.shared().miAppID, PushClient.shared().miAppKey);
    }

    @Override
    public void stop() {
        Logger2.d(TAG, "stop mipush");
        MiPushClient.unregisterPush(mContext);
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public void init(Context context) {
        Logger2.e("Push", "init mipush++");
        // Stored before the process check, so resume, stop and onClickMsg have a context even in
        // processes that skip registration.
        this.mContext = context;

        String processName = ProcessUtil.getCurrentProcessName(context);
        // 仅在需要初始化的进程或推送守护进程中初始化
        if (!ProcessUtil.shouldInit(this.mContext) && !processName.endsWith(":PushDaemon") && !processName.endsWith(":PushAssistantDaemon")) {
            return;
        }

        // Registration and the SDK log bridge below happen only in processes that pass the check
        // above; the result arrives in MiPushMessageReceiver.onCommandResult.
        MiPushClient.registerPush(context, PushClient.shared().miAppID, PushClient.shared().miAppKey);
        // 将小米SDK日志转到L输出
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Logger2.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Logger2.d(TAG, content);
            }
        });
    }

    @Override
    public void handlerMsg(MiMessage message) {
        if (mPushView == null) {
            return;
        }
        // Unlike the Huawei presenter, showMsg is called directly on the calling thread.
        mPushView.showMsg(mContext, message);
    }

    @Override
    public void onClickMsg(String msgId) {
        if (mContext == null) {
            return;
        }
        Logger2.d(TAG, "onClickMsg " + msgId);
        // Clicks are reported to the SDK only on devices whose manufacturer is not Xiaomi; without
        // a stored context nothing is reported.
        if (!MiPushMessageReceiver.isXiaoMI()) {
            MiPushClient.reportMessageClicked(mContext, msgId);
        }
    }

}

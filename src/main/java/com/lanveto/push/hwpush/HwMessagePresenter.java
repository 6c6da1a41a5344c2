/*
 * Sets up Huawei push for the app and hands parsed messages to the attached view. init registers
 * with the Huawei service, whose token later arrives in HwPushReceiver.onToken. Payloads are
 * parsed by the HwPushMsgParse from getMsgParser, and handlerMsg shows each one on the main thread
 * with the context stored by init. The resume, stop, onResume, onPause and click hooks do nothing
 * for this channel.
 */
package com.lanveto.push.hwpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanveto.push.IMsgParser;
import com.lanveto.push.IMsgPresenter;
import com.lanveto.push.IPushView;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.tools.ProcessUtil;
import com.lanveto.util.Unobfuscatable;
import com.huawei.android.pushagent.api.PushManager;

public class HwMessagePresenter implements IMsgPresenter<HwMessage>, Unobfuscatable {
    public final static String TAG = "HwPush";

    private IPushView mPushView;
    private Context mContext;
    /**
     * Bound to the main looper so showMsg runs on the UI thread whatever thread calls handlerMsg.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void attachView(IPushView view) {
        this.mPushView = view;
    }

    @Override
    public IMsgParser getMsgParser() {
        return new HwPushMsgParse();
    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public String getVersionName() {
        return "2705";
    }

    @Override
    public int getVersionCode() {
        return 2705;
    }

    @Override
    public void init(Context context) {
        Logger2.e(TAG, "init hwpush");
        if (context == null) {
            return;
        }
        this.mContext = context;

        String processName = ProcessUtil.getCurrentProcessName(context);
        // 仅在需要初始化的进程或推送守护进程中初始化
        if (!ProcessUtil.shouldInit(this.mContext) && !processName.endsWith(":PushDaemon") && !processName.endsWith(":PushAssistantDaemon")) {
            return;
        }

        Logger2.e(TAG, "init hwpush##");

        try {
            // Location-based messages are disabled and both pass-through and notification messages
            // enabled before the token is requested.
            PushManager.enableFeature(context, PushManager.PushFeature.LOCATION_BASED_MESSAGE, false);
            PushManager.enableReceiveNormalMsg(context, true);
            PushManager.enableReceiveNotifyMsg(context, true);
            PushManager.requestToken(context);
            Intent intent = new Intent("com.huawei.android.push.intent.REGISTER");
            intent.putExtra("pkg_name", context.getPackageName());
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the register broadcast reach receivers in apps
            // that are in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            Logger2.e(TAG, "init hwpush##");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(TAG, "init hwpush##   Error");
        }
    }

    @Override
    public void handlerMsg(final HwMessage message) {
        if (mPushView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the view may be replaced or
                    // cleared between posting and running; mContext is null if init never stored a
                    // context.
                    if (mPushView != null) {
                        mPushView.showMsg(mContext, message);
                    }
                }
            });
        }
    }

    @Override
    public void onClickMsg(String id) {

    }
}

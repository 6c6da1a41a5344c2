/*
 * Stand-in for the QQ sign-in SDK's profile request (com.tencent.connect.UserInfo). No network: it
 * answers with a profile of its own making for the signed-in open id, in the fields the app reads
 * (nickname, figureurl_qq_2: an avatar that the backend stand-in serves at the host of the setting
 * "videoapp.signin"), on the main thread as the SDK does.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String openId = token.getOpenId();
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ " + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("figureurl_qq_2", System.getProperty("videoapp.signin", "http://thirdqq.qlogo.cn") + "/img/qq" + openId + ".png?w=100&h=100");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onCancel();
                }
            }
        });
    }
}

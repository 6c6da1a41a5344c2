/*
 * Stand-in for the QQ sign-in SDK's entry point (com.tencent.tauth.Tencent). No network and no QQ
 * app: login answers the app's request with an identity of its own making (an open id kept for
 * this install, a fresh access token), delivered to the listener on the main thread as the SDK's
 * sign-in activity would, so the app's own code goes on to the server's third-party login.
 * Shares to QQ or QQ space are taken and answered the same way, with no network.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /** Client (SSO) sign-in. */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        answer(listener);
        return 0;
    }

    /** Server-side sign-in, used when mobile QQ is missing; answers the same way. */
    public int loginServerSide(Fragment fragment, String scope, IUiListener listener) {
        answer(listener);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    /** The stand-in opens no sign-in activity, so no result is its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Share to a QQ chat: a request with a title and a link is taken ({"ret":0}), others fail. */
    public void shareToQQ(android.app.Activity activity, android.os.Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    /** Share to QQ space, answered as shareToQQ. */
    public void shareToQzone(android.app.Activity activity, android.os.Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    private void answerShare(android.os.Bundle params, final IUiListener listener) {
        final boolean complete = params != null
                && !android.text.TextUtils.isEmpty(params.getString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE))
                && !android.text.TextUtils.isEmpty(params.getString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    JSONObject reply = new JSONObject();
                    try {
                        reply.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(reply);
                } else {
                    UiError error = new UiError();
                    error.errorMessage = "title and targetUrl are required";
                    listener.onError(error);
                }
            }
        });
    }

    private void answer(final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("qq_sign_in_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("openid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", id).apply();
        }
        final JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", id);
            reply.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            reply.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(reply);
            }
        });
    }
}

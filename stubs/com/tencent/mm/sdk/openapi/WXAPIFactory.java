/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). No network and
 * no WeChat app: the handle reports WeChat present and takes each request. A sign-in request
 * (SendAuth.Req) is answered as WeChat answers it: it starts the app's own
 * <package>.wxapi.WXEntryActivity with a code of its own making (for an open id kept for this
 * install, which the backend stand-in's sns/oauth2/access_token takes), and handleIntent hands
 * that answer to the activity as a SendAuth.Resp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import backend.Grants;

import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    SharedPreferences prefs = context.getSharedPreferences("wechat_sign_in_stand_in", Context.MODE_PRIVATE);
                    String openId = prefs.getString("openid", null);
                    if (openId == null) {
                        openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(5);
                        prefs.edit().putString("openid", openId).apply();
                    }
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("_wxapi_command_type", 1)
                            .putExtra("_wxapi_baseresp_errcode", 0)
                            .putExtra("_wxapi_sendauth_resp_token", Grants.issue(openId + "." + UUID.randomUUID().toString().replace("-", "")))
                            .putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state));
                }
                return req != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}

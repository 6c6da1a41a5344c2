/*
 * Receives WeChat's answer to a sign-in request and chains three requests. onResp takes the
 * granted code to WeChat's token endpoint, getUserInfo reads the profile for the returned token,
 * then sends it to the server's third-party login. UserInfoParser updates the session from the
 * server's reply, and a login event is posted only if it ends signed in. Each path finishes the
 * activity, whether by a refused answer, a missing field or a network error.
 */
package com.lanmeza.video.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.ApiUrls;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.UserInfoParser;
import com.mirovex.v1.wechat.WechatAuth;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's answer to the sign-in request of the Mine tab and the login screens. A granted code is
 * exchanged for WeChat's access token, the token for the user's profile, and the profile signs in
 * through the server's third-party login; any other answer, or a failed step, just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared by all three requests; any failure logs in debug builds and closes the activity.
     */
    private final Response.ErrorListener closeOnError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (Logger2.isDebug()) {
                Logger2.debug("WXEntryActivity", "onErrorResponse = " + volleyError.getMessage());
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent is not one the WeChat library can read, so
        // nothing calls back and the activity closes at once.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancel, denial or answer other than an auth reply closes without a request.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // The code is appended as-is to the URL WechatAuth builds.
        String url = WechatAuth.getAccessTokenUrl("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET") + ((SendAuth.Resp) resp).code;
        UserApi.fetchUrl(url, "weixin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject token = parse(response);
                // parse yields an empty object for a non-JSON reply, so an error reply or one
                // without access_token closes here.
                if (TextUtils.isEmpty(token.optString("access_token"))) {
                    finish();
                } else {
                    // The openid from the token reply goes on with the request; it identifies the
                    // user in the login call.
                    getUserInfo(token.optString("access_token"), token.optString("openid"));
                }
            }
        }, closeOnError);
    }

    private void getUserInfo(String accessToken, final String openId) {
        String url = ApiUrls.weixinUserInfoUrl + "?access_token=" + accessToken + "&openid=" + openId;
        UserApi.fetchUrl(url, "weixin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject user = parse(response);
                // A profile without openid is taken as WeChat's error reply.
                if (TextUtils.isEmpty(user.optString("openid"))) {
                    finish();
                    return;
                }
                // WeChat is source "1", before QQ's "2" and Weibo's "3".
                UserApi.loginWithThirdParty("1", openId, user.optString("nickname"), user.optString("headimgurl"), response, "ThirdLogin", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        UserInfoParser.parseUserInfo(jsonObject);
                        // The session, not the reply, decides, since parseUserInfo signs the
                        // session in only on a successful reply.
                        if (UserSession.getInstance().isLoggedIn()) {
                            EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                        }
                        finish();
                    }
                }, closeOnError);
            }
        }, closeOnError);
    }

    /** An empty object for a reply that is no JSON object. */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

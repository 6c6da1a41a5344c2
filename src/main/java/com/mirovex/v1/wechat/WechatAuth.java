/*
 * Builds the OAuth access-token request URL from the app id and secret. The URL ends with an empty
 * code= so that the caller appends the authorization code.
 */
package com.mirovex.v1.wechat;

import com.briledex.v1.net.ApiUrls;

public class WechatAuth {

    public static String getAccessTokenUrl(String appID, String appSecret) {
        return ApiUrls.weixinApiUrl + "sns/oauth2/access_token?" +
                "appid=" + appID +
                "&secret=" + appSecret +
                "&grant_type=authorization_code&code=";
    }

}

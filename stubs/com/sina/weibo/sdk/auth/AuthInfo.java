/*
 * Stand-in for the Weibo sign-in SDK's app description (com.sina.weibo.sdk.auth.AuthInfo): app
 * key, redirect URL and scope, which the stand-in needs not.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

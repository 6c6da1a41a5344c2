/*
 * Stand-in for the QQ sign-in SDK's token holder (com.tencent.connect.auth.QQToken): the open id
 * and access token that Tencent.setOpenId / setAccessToken stored.
 */
package com.tencent.connect.auth;

public class QQToken {
    String openId;
    String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}

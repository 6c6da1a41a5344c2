/*
 * Stores the Weibo access token in a private preferences file and rebuilds it from there. The
 * expiry is kept as an absolute time and turned back into seconds left when read. logout clears
 * the whole file.
 */
package com.kg.v1.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token between launches and drops it at sign-out.
 */
public class UserLogoutHelper {
    private static final String PREFERENCES_NAME = "kg_weibo_token";

    public static void saveWeiboToken(Context context, Oauth2AccessToken token) {
        // Without a context or a token nothing is stored, and any earlier token stays.
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** An empty, invalid token when none is kept. */
    public static Oauth2AccessToken readWeiboToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString("uid", prefs.getString("uid", null));
        values.putString("access_token", prefs.getString("access_token", null));
        // The stored expiry minus now, in seconds, clamped at 0: an expiry 10,000 ms ahead gives
        // expires_in 10, and a past one gives 0.
        long left = (prefs.getLong("expires_time", 0L) - System.currentTimeMillis()) / 1000L;
        values.putString("expires_in", String.valueOf(Math.max(0, left)));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    /** Weibo sign-out: the kept token is dropped. */
    public static void logout(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

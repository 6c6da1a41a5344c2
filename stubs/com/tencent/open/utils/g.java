/*
 * Stand-in for the QQ SDK utility the app calls as com.tencent.open.utils.g.b(Context): whether
 * mobile QQ is installed, which picks the client (SSO) sign-in over the server-side one. The
 * stand-in answers yes, so the app takes its client sign-in path.
 */
package com.tencent.open.utils;

import android.content.Context;

public class g {
    public static boolean b(Context context) {
        return true;
    }
}

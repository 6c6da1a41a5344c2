/*
 * Stand-in for the Weibo SDK's share handle (com.sina.weibo.sdk.api.share.IWeiboShareAPI).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}

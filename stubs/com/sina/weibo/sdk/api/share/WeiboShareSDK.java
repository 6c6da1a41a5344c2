/*
 * Stand-in for the Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK). No
 * network and no Weibo app: the handle takes a request whose message carries text and answers it
 * as sent; a request without text is refused.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                return request != null && request.message != null && request.message.mediaObject != null
                        && !TextUtils.isEmpty(request.message.mediaObject.text);
            }
        };
    }
}

/*
 * Builds a WeChat web-page message from a ShareData and sends it through the WeChat SDK; the
 * caller must have filled targetUrl, title, description and weixinScene. Each share creates and
 * registers the API afresh and checks that WeChat is installed. When it is not, only the toast
 * shows and nothing is sent.
 */
package com.kg.v1.share;

import android.app.Activity;

import com.lanveto.player.R;
import com.kg.v1.toast.ToastManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends a share link to WeChat: weixinScene 0 to a chat, 1 to the moments. The link is targetUrl
 * with title and description around it. Without WeChat a toast says so.
 */
public class WeiXinShare {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private final Activity activity;

    public WeiXinShare(Activity activity) {
        this.activity = activity;
    }

    public void share(ShareData shareData) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastManager.getInstance().show(activity, activity.getString(R.string.app_not_install));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.targetUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareData.title;
        message.description = shareData.description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "webpage" prefix plus the current time names this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only 1 picks the moments; 0 or any other value sends to a chat.
        req.scene = shareData.weixinScene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}

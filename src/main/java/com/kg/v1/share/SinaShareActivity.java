/*
 * Builds a ShareData for statistics from the extras, joins title, content and link into one Weibo
 * text, and sends it through the Weibo SDK in onCreate. The activity closes right after sending.
 * The share is reported as way 7 only when sendRequest returns true, that is when Weibo took the
 * request; no later result is awaited.
 */
package com.kg.v1.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kg.v1.statistics.StatisticsManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Posts the share that ShareDialog put in the extras to Weibo as one text (title, content and
 * link), reports a share Weibo took and closes.
 */
public class SinaShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ShareData shareData = new ShareData();
        shareData.videoId = intent.getStringExtra("sinashare_videoid");
        shareData.contentId = intent.getStringExtra("sinashare_contentid");
        shareData.cateId = intent.getStringExtra("sinashare_cateid");
        shareData.channelId = intent.getStringExtra("sinashare_channelid");
        shareData.impressionId = intent.getStringExtra("sinashare_impressionid");
        shareData.shareFrom = intent.getIntExtra("SinaShare_from", 0);

        TextObject text = new TextObject();
        String content = intent.getStringExtra("SinaShare_content");
        // Content and its leading space are left out when the extra is missing: title A, no
        // content and link u give "A u".
        text.text = intent.getStringExtra("SinaShare_title") + (content == null ? "" : " " + content)
                + " " + intent.getStringExtra("SinaShare_targetUrl");
        WeiboMessage message = new WeiboMessage();
        message.mediaObject = text;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // A millisecond timestamp serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;

        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        api.registerApp();
        if (api.sendRequest(this, request)) {
            StatisticsManager.getInstance().reportShareSuccessWay(shareData, 7);
        }
        finish();
    }
}

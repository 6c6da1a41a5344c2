/*
 * Reads a share from the intent extras and hands its title, summary, link and image to the Tencent
 * SDK, as a QQ chat share or a QQ space share. The SDK replies through onActivityResult, which
 * forwards the data so that this activity, as its own IUiListener, gets onComplete, onError or
 * onCancel. Each of the three closes the activity. Only onComplete reports the share, with the way
 * chosen in onCreate.
 */
package com.kg.v1.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kg.v1.statistics.StatisticsManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Hands the share that ShareDialog put in the extras to QQ (QQShare_type 1, a chat) or QQ space
 * (2), reports a completed share and closes.
 */
public class QQShareActivity extends Activity implements IUiListener {
    private Tencent tencent;
    private ShareData shareData;
    /**
     * 3 for a QQ chat and 4 for QQ space; it is set in onCreate and read when the share completes.
     */
    private int way;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shareData = new ShareData();
        shareData.videoId = intent.getStringExtra("QQshare_videoid");
        shareData.contentId = intent.getStringExtra("QQshare_contentid");
        shareData.cateId = intent.getStringExtra("QQshare_cateid");
        shareData.channelId = intent.getStringExtra("QQshare_channelid");
        shareData.impressionId = intent.getStringExtra("QQshare_impressionid");
        shareData.shareFrom = intent.getIntExtra("QQShare_from", 0);
        // Any QQShare_type other than 1, for example 2, goes to QQ space; a missing extra counts
        // as 1.
        boolean toFriend = intent.getIntExtra("QQShare_type", 1) == 1;
        way = toFriend ? 3 : 4;

        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, intent.getStringExtra("QQShare_title"));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, intent.getStringExtra("QQShare_content"));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, intent.getStringExtra("QQShare_targetUrl"));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, intent.getStringExtra("QQShare_imageUrl"));
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        if (toFriend) {
            tencent.shareToQQ(this, params, this);
        } else {
            tencent.shareToQzone(this, params, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the SDK's reply never reaches the listener methods below, so none
        // of the three callbacks would run.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        StatisticsManager.getInstance().reportShareSuccessWay(shareData, way);
        finish();
    }

    @Override
    public void onError(UiError error) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }
}

package com.kg.v1.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirovex.v1.model.AdInfo;

/**
 * The ad shown under a playing video: its title. initView() takes it away, and the callback is
 * told once it is gone.
 */
public class KgPlayAdViewImpl {

    public interface PlayAdCallback {
        void onHideAnimationEnd();
    }

    private final TextView mView;
    private PlayAdCallback mCallback;
    private int mActionFrom;
    private String mChannelId;

    public KgPlayAdViewImpl(Context context) {
        mView = new TextView(context);
    }

    public void setPlayVideoAdViewCallback(PlayAdCallback callback) {
        mCallback = callback;
    }

    public void setActionFrom(int actionFrom) {
        mActionFrom = actionFrom;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public View getView() {
        return mView;
    }

    public void showWithAnimation(AdInfo adInfo) {
        showWithoutAnimation(adInfo);
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(300).start();
    }

    public void showWithoutAnimation(AdInfo adInfo) {
        mView.animate().cancel();
        mView.setAlpha(1f);
        mView.setText(adInfo.getTitle());
        mView.setVisibility(View.VISIBLE);
    }

    /** Hides the ad and tells the callback when it has faded out. */
    public void initView() {
        mView.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.GONE);
                if (mCallback != null) {
                    mCallback.onHideAnimationEnd();
                }
            }
        }).start();
    }
}

/*
 * Notice layer shown over a list: showTip picks the state, showing or hiding the spinner, text and
 * link to match it. Loading shows the spinner, retry and no-data states get default texts when no
 * message is given. A tap on the link asks for a jump; a tap elsewhere asks for a retry only in
 * the Retry state.
 */
package com.kg.v1.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveto.player.R;

/**
 * Loading, retry and empty-list notice shown over a list. Retry calls back on a tap anywhere; the
 * no-data notices offer a link that calls back onRequestJump.
 */
public class Tips extends FrameLayout implements View.OnClickListener {

    public enum TipType {
        HideTip, LoadingTip, Retry, SimpleTextTip, NoDataTip_Search, NoDataTip_VideoDetailHeader
    }

    public interface TipCallback {
        void onRequestRetry();

        void onRequestJump();

        /**
         * Does nothing unless an implementation overrides it.
         */
        default void cmd(int command, Object... args) {
        }
    }

    private final View mLoading;
    private final TextView mContent;
    private final TextView mClickable;
    private TipCallback mTipCallback;
    /**
     * Read by onClick to decide whether a tap means retry.
     */
    private TipType mTipType = TipType.HideTip;

    public Tips(Context context) {
        this(context, null);
    }

    public Tips(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tip_ly, this);
        mLoading = findViewById(R.id.tip_loading_pb);
        mContent = (TextView) findViewById(R.id.tip_content_tx);
        mClickable = (TextView) findViewById(R.id.tip_clickable_tx);
        // The frame and the link share this listener; onClick tells them apart by the view.
        setOnClickListener(this);
        mClickable.setOnClickListener(this);
    }

    public void setTipCallback(TipCallback callback) {
        mTipCallback = callback;
    }

    /** cover: the notice hides the list under it */
    public void setStyle(boolean cover) {
        setBackgroundColor(cover ? Color.WHITE : Color.TRANSPARENT);
    }

    public void showTip(TipType type) {
        showTip(type, null);
    }

    public void showTip(TipType type, String message) {
        // A null type is treated as HideTip, which hides the whole layer.
        mTipType = type == null ? TipType.HideTip : type;
        setVisibility(mTipType == TipType.HideTip ? GONE : VISIBLE);
        mLoading.setVisibility(mTipType == TipType.LoadingTip ? VISIBLE : GONE);
        boolean noData = mTipType == TipType.NoDataTip_Search || mTipType == TipType.NoDataTip_VideoDetailHeader;
        mClickable.setVisibility(noData ? VISIBLE : GONE);
        // Only Retry and the no-data types get a default text; for others an empty message hides
        // the text line.
        if (TextUtils.isEmpty(message)) {
            if (mTipType == TipType.Retry) {
                message = getContext().getString(R.string.tip_fetch_net_data_fail) + ", " + getContext().getString(R.string.tip_click_to_retry);
            } else if (noData) {
                message = getContext().getString(R.string.tip_no_data);
            }
        }
        mContent.setText(message);
        mContent.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (mTipCallback == null) {
            return;
        }
        // The link is a child with its own click listener, so a tap on it reaches here only with v
        // as the link, never as the frame.
        if (v == mClickable) {
            mTipCallback.onRequestJump();
        } else if (mTipType == TipType.Retry) {
            mTipCallback.onRequestRetry();
        }
    }
}

/*
 * Header that a pull-to-refresh list shows above its rows; it draws the parts that never change.
 * Each public state method sets the text and then calls the subclass's matching hook, which
 * animates the image. The header's height is getContentSize, which the list uses as the pull
 * distance needed to refresh.
 */
package com.kg.v1.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.pulltorefresh.PullToRefreshBase;

/**
 * Header of a pull-to-refresh list: an image and a text over the pull background. The list sets
 * headerScrollToHeight (negative while pulled down) before each onPull.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected View mInnerLayout;
    protected ImageView mHeaderImage;
    protected TextView mHeaderText;
    protected boolean isBottomLoad;
    protected int headerScrollToHeight;
    private CharSequence mLastUpdatedLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        // True for every mode other than PULL_FROM_START.
        isBottomLoad = mode != PullToRefreshBase.Mode.PULL_FROM_START;
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical_style_2, this);
        mInnerLayout = findViewById(R.id.fl_inner);
        mHeaderImage = (ImageView) findViewById(R.id.pull_down_refresh_cycle_img);
        mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
        // These two abstract calls run inside this constructor, before the subclass constructor,
        // so their overrides must not rely on the subclass's own fields.
        mHeaderImage.setImageResource(getDefaultDrawableResId());
        onLoadingDrawableSet(mHeaderImage.getDrawable());
    }

    public final int getContentSize() {
        // Returns 0 until the header has been laid out.
        return mInnerLayout.getHeight();
    }

    public final void setHeaderScroll(int scroll) {
        headerScrollToHeight = scroll;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
    }

    /**
     * scaleOfLayout is the pull distance over the header's height, so 1.2 means 20% past the
     * refresh point.
     */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(R.string.pull_to_refresh);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(R.string.release_to_refresh);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(R.string.refreshing);
        refreshingImpl();
    }

    /** Shows the last updated label, if one was set, when a refresh ends. */
    public final void refreshComplete() {
        stopLoadingAnim();
        // A null or empty label leaves the "refreshing" text as it is.
        if (mLastUpdatedLabel != null && mLastUpdatedLabel.length() > 0) {
            mHeaderText.setText(mLastUpdatedLabel);
        }
    }

    public final void reset() {
        mHeaderText.setText(R.string.pull_to_refresh);
        resetImpl();
    }

    protected abstract int getDefaultDrawableResId();

    public abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    protected abstract void stopLoadingAnim();
}

/*
 * Pull-to-refresh header that, for top loads only, shows a still frame picked by pull distance
 * while pulling, swaps in an AnimationDrawable and starts it while refreshing, and stops it and
 * hides the inner layout on reset; for bottom loads these steps are skipped. isRunning keeps the
 * refresh animation from being restarted, and mLastResId keeps the same frame image from being set
 * again.
 */
package com.kg.v1.pulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.kg.v1.pulltorefresh.internal.LoadingLayout;
import com.lanmeza.commonview.R;
import com.briledex.v1.log.Logger2;

public class RotateLoadingLayout extends LoadingLayout {

    public static final String PREFIX_HEADER_IMAGE_NAME = "kg_pull_refresh_0000";
    private int bitmapHeight, bitmapWidth;
    private final boolean mRotateDrawableWhilePulling;
    private ObjectAnimator mAnimationRefreshing;
    private boolean isRunning = false;
    private float mTextAppearedPosition = 0;
    private AnimationDrawable animationDrawable;
    private int mLastResId = 0;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mRotateDrawableWhilePulling = true;
        initView();
    }

    /**
     * Drops the extension (text from the first dot on) and looks the name up as a mipmap in this
     * package; yields -1 for an empty or dotless name, and getIdentifier gives 0 when nothing
     * matches, so callers accept only positive ids.
     */
    private int getResIdByName(String resName) {
        int result = -1;
        if (!TextUtils.isEmpty(resName) && resName.contains(".")) {
            String fileName = resName.substring(0, resName.indexOf("."));
            result = getContext().getResources().getIdentifier(fileName, "mipmap", getContext().getPackageName());
        }
        return result;
    }


    private void initView() {
        // Measuring with zero specs (unspecified) gives the text and image their measured heights
        // before layout; the threshold is the margin_12 dimension plus the text height plus half
        // the image height.
        mInnerLayout.measure(0, 0);
        mTextAppearedPosition = getResources().getDimension(R.dimen.margin_12) + mHeaderText.getMeasuredHeight() + mHeaderImage.getMeasuredHeight() / 2;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.mipmap.kg_pull_refresh_0002;
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        Logger2.info("RotateLoadingLayout", "onPullImpl isBottomLoad = " + isBottomLoad);
        if (!isBottomLoad) {
            startAntiClockWiseRotationAnim();
        }
    }

    @Override
    protected void pullToRefreshImpl() {
    }


    @Override
    protected void refreshingImpl() {
        Logger2.info("RotateLoadingLayout", "refreshingImpl isBottomLoad = " + isBottomLoad);
        if (!isBottomLoad) {
            startRotationAnim();
        }
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        if (!isBottomLoad) {
            resetImageRotation();
        }
    }

    private void resetImageRotation() {
        if (!isBottomLoad) {

            // The instanceof check guards the cast, since while pulling the image holds a still
            // frame rather than the animation.
            if (mHeaderImage.getDrawable() instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
                if (animationDrawable != null) animationDrawable.stop();
            }
            isRunning = false;
            if (mInnerLayout.getVisibility() == View.VISIBLE) {
                mInnerLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void setOnRefreshEndLastUpdatedLabelShowOrNot(boolean show){}


    private void startAntiClockWiseRotationAnim() {
        if (mInnerLayout.getVisibility() != View.VISIBLE) {
            mInnerLayout.setVisibility(View.VISIBLE);
        }
        // frame index runs from 2 (text just appeared) to 16 (fully pulled out)
        int draIndex;
        // Short of the threshold the first frame is shown, beyond the content size the last, and
        // between them the index runs linearly; e.g. content 200, threshold 60 and
        // headerScrollToHeight -130 give floor(16 + 14 * (130 - 200) / (200 - 60)) = 9.
        if (headerScrollToHeight + mTextAppearedPosition > 0) {
            draIndex = 2;
        } else if (headerScrollToHeight + getContentSize() < 0) {
            draIndex = 16;
        } else {
            draIndex = (int) Math.floor(16 + ((16 - 2) * (float) (-headerScrollToHeight - getContentSize()) / (getContentSize() - mTextAppearedPosition)));
        }

        StringBuilder resName = new StringBuilder(PREFIX_HEADER_IMAGE_NAME);
        // Overwrites the prefix's last digits with the index, so 9 gives kg_pull_refresh_0009 and
        // 16 gives kg_pull_refresh_0016, before .png is appended.
        resName.replace(PREFIX_HEADER_IMAGE_NAME.length() - String.valueOf(draIndex).length(), PREFIX_HEADER_IMAGE_NAME.length(), String.valueOf(draIndex));
        resName.append(".png");
        int resId = getResIdByName(resName.toString());
        // Skips failed lookups and an unchanged frame, so repeated pull callbacks at the same
        // distance do not reload the image.
        if (resId > 0 && mLastResId != resId) {
            mHeaderImage.setImageDrawable(getResources().getDrawable(resId));
            mLastResId = resId;
        }
    }

    private void startRotationAnim() {
        if (!isRunning) {
            if (mInnerLayout.getVisibility() != View.VISIBLE) {
                mInnerLayout.setVisibility(View.VISIBLE);
            }
            mHeaderImage.setImageResource(R.drawable.pull_down_refreshing_anim);
            // Cleared because the animation replaced the frame image, so the next pull must set
            // its frame even if it matches the last one shown.
            mLastResId = 0;
            animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
            if (animationDrawable != null) animationDrawable.start();
            isRunning = true;
        }
    }

    @Override
    protected void stopLoadingAnim() {
        if (!isBottomLoad) {
            if (mHeaderImage.getDrawable() instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
                if (animationDrawable != null) animationDrawable.stop();
            }
            isRunning = false;
        }
    }

}

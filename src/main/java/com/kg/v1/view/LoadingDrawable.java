/*
 * A spinner drawable: an arc between two trims of a circle, turned by an endlessly repeating
 * one-second animator while started. The animator sets mRotation and redraws, and draw adds it to
 * the trim angles. setStartEndTrim, updateSizes and setColorSchemeColors change how it looks; the
 * arrow and background setters do nothing.
 */
package com.kg.v1.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc: the part of the circle between the start and end trims, turning once a second
 * while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private final View mParent;
    /**
     * Trims are fractions of a full turn; 0 to 0.5 draws half the circle.
     */
    private float mStartTrim, mEndTrim = 0.5f;
    private float mRotation;
    /**
     * In pixels: 3 dp at first, changed by updateSizes.
     */
    private float mStrokeWidth;

    public LoadingDrawable(Context context, View parent) {
        mParent = parent;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // For example, with a display density of 2 this is 6 pixels.
        mStrokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing keeps the speed constant, so the jump from 360 back to 0 is not visible.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    /** Nothing is drawn behind the arc. */
    public void setBackgroundColor(int color) {
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first color is used.
        mPaint.setColor(colors[0]);
    }

    /** size 0 is the large arc, 1 the default one */
    public void updateSizes(int size) {
        // At density 2, size 0 gives a 6 pixel stroke and any other size 5 pixels; the new width
        // takes effect at the next draw.
        mStrokeWidth = mParent.getResources().getDisplayMetrics().density * (size == 0 ? 3 : 2.5f);
    }

    public void setArrowScale(float scale) {
    }

    public void setStartEndTrim(float startAngle, float endAngle) {
        mStartTrim = startAngle;
        mEndTrim = endAngle;
        invalidateSelf();
    }

    public void showArrow(boolean show) {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the stroke plus one pixel keeps the stroke inside the bounds.
        float inset = mStrokeWidth / 2 + 1;
        mArc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Minus 90 puts a trim of 0 at the top. Example: trims 0 and 0.5 with rotation 90 start at
        // angle 0, the right side, and sweep 180 degrees clockwise to the left side.
        canvas.drawArc(mArc, mRotation + mStartTrim * 360 - 90, (mEndTrim - mStartTrim) * 360, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public void stop() {
        // Cancel leaves mRotation at its last value, so a redraw shows the arc where it stopped.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}

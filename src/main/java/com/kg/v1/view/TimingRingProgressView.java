/*
 * A ring drawn clockwise from the top that closes over totalTime milliseconds. startTiming runs a
 * linear animator from 0 to 1 that sets progress and redraws; when it ends, the listener is
 * called. Set the time and listener before starting, since the animator reads totalTime at start.
 */
package com.kg.v1.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that closes over the given time; the listener is told when the time is up.
 */
public class TimingRingProgressView extends View {

    public interface TimingProgressListener {
        void onTimingFinished();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long totalTime;
    /**
     * From 0 to 1: the part of the ring drawn.
     */
    private float progress;
    private TimingProgressListener listener;

    public TimingRingProgressView(Context context) {
        this(context, null);
    }

    public TimingRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF5A3C);
    }

    /** totalTime: milliseconds */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTimingProgressListener(TimingProgressListener listener) {
        this.listener = listener;
    }

    public void startTiming() {
        // Each call builds a new animator starting at 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // For example, 3000 gives 0.5 at 1.5 seconds, a half ring.
        animator.setDuration(totalTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so one set while it runs is still
                // called.
                if (listener != null) {
                    listener.onTimingFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole ring inside the view.
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90, the top; progress 0.25 sweeps 90 degrees to the right side.
        canvas.drawArc(rect, -90, 360 * progress, false, paint);
    }
}

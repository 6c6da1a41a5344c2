/*
 * Square view that draws a progress arc starting at the top and growing clockwise as progress goes
 * from 0 to 1. startAnimation drives progress from 0 to 1 over ten seconds on a FastOutSlowIn
 * curve and redraws on each update. reset cancels any running animation and clears the arc. The
 * arc bounds are recomputed whenever the size changes.
 */
package com.daldevik.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;

import com.lanveto.player.R;

public class PercentRing extends View {

	private Paint bgPaint;
	private Paint progressPaint;
	private int outerStroke = 15;
	private int innerStroke = 5;
	private int arcStroke = 15;

	private int viewWidth, viewHeight;
	private int radius;
	private RectF arcBounds;
	private float progress;
	private ValueAnimator animator;

	public PercentRing(Context context) {
		this(context,null);
	}

	public PercentRing(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public PercentRing(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		// The outer and arc strokes share one dimension resource, replacing the field defaults.
		outerStroke = arcStroke = (int) getResources().getDimension(R.dimen.storage_percent_ring_outer);
		innerStroke = (int) getResources().getDimension(R.dimen.storage_percent_ring_inner);
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(getResources().getColor(R.color.storage_status_inner_full_ring));
		bgPaint.setStrokeWidth(innerStroke);
		bgPaint.setStyle(Paint.Style.STROKE);

		// The copy is taken before bgPaint receives its second color, so the progress arc keeps
		// storage_status_inner_full_ring and only bgPaint switches to storage_status_full_ring.
		progressPaint = new Paint(bgPaint);
		bgPaint.setColor(getResources().getColor(R.color.storage_status_full_ring));
		progressPaint.setStrokeWidth(arcStroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

		arcBounds = new RectF();
	}

	public void reset() {
		// Cancelling before dropping the reference stops further updates from changing progress.
		if(animator != null) {
			animator.cancel();
			animator = null;
		}
		progress = 0f;
		invalidate();
	}

	public void startAnimation() {
		if(animator != null) {
			animator.cancel();
			animator = null;
		}
		// Restarting always begins again from 0, whatever progress was showing.
		animator = ValueAnimator.ofFloat(0, 1);// 0->1
		animator.setDuration(10000);
		animator.setInterpolator(new FastOutSlowInInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				progress = value;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// -90 degrees is the top of the circle. The sweep is 360 times progress, so 0.25 draws a
		// quarter ring.
		canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is ignored, and the height spec is used for both dimensions.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);//高宽均等
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Centres a square as wide as the view is high and insets it by outerStroke on all sides.
		// Example: 300x200 with stroke 15 gives left 65, right 235, top 15, bottom 185.
		arcBounds.left = (viewWidth - viewHeight)/2 + outerStroke;
		arcBounds.right = viewWidth - arcBounds.left;
		arcBounds.top = outerStroke;
		arcBounds.bottom = viewHeight - outerStroke;
		// Example: height 200, width 300, both strokes 15 gives 100 - 15 - 15 = 70.
		radius = (viewHeight <= viewWidth ? viewHeight : viewWidth)/2 - outerStroke - arcStroke;
	}

}

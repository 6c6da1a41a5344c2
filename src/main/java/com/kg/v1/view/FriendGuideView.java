/*
 * Guide overlay whose children come from XML: once inflation finishes it binds them and slides the
 * tip layout in from the right over one second. When the slide ends, the arrow image starts a
 * frame animation. dismiss hides the view, stops the arrow animation and removes the view from its
 * parent.
 */
package com.kg.v1.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveto.player.R;

public class FriendGuideView extends RelativeLayout{

	RelativeLayout tipLayout;
	ImageView leftArrow;
	ImageView arrowTip;

	/**
	 * Keeps startArrowAnimation from restarting the frame animation while it is already running.
	 */
	private boolean animating = false;

	private AnimationDrawable arrowAnimation;

	public FriendGuideView(Context context) {
		super(context);
	}

	public FriendGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void bindViews(View view) {
		tipLayout = (RelativeLayout)view.findViewById(R.id.friend_tip_layout);
		leftArrow = (ImageView)view.findViewById(R.id.friend_left_arrow_img);
		arrowTip = (ImageView)view.findViewById(R.id.friend_left_arrow_tip);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews(this);

		// Runs at inflation, before the view is laid out.
		startSlideAnimation();
	}

	private void startSlideAnimation() {
		// Below API 11 nothing moves, and the arrow animation is never started.
		if (Build.VERSION.SDK_INT >= 11) {
			int init_translation_x = (int)getResources().getDimension(R.dimen.margin_90);
			// The layout starts offset right by the margin_90 dimension and animates back to its
			// laid-out position, 0.
			tipLayout.setTranslationX(init_translation_x);
			ObjectAnimator translationLayoutAnimator = ObjectAnimator.ofFloat(tipLayout, "translationX", 0);
			translationLayoutAnimator.setDuration(1000);
			translationLayoutAnimator.setInterpolator(new LinearInterpolator());
			translationLayoutAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					startArrowAnimation();
				}
			});
			translationLayoutAnimator.start();
		}
	}

	private void startArrowAnimation() {
		// arrowTip is null if the layout has no view with that id.
		if (!animating && arrowTip != null) {
			arrowTip.setImageResource(R.drawable.friend_arrow_anim);
			// Relies on the resource being an AnimationDrawable; any other type throws
			// ClassCastException here.
			arrowAnimation = (AnimationDrawable) arrowTip.getDrawable();
			arrowAnimation.start();
			animating = true;
		}
	}

	private void stopArrowAnimation() {
		// Only stops the drawable if it is still an AnimationDrawable; the flag is reset either
		// way.
		if (arrowTip != null && arrowTip.getDrawable() != null && arrowTip.getDrawable() instanceof AnimationDrawable) {
			arrowAnimation = (AnimationDrawable) arrowTip.getDrawable();
			arrowAnimation.stop();
		}
		animating = false;
	}

	public void dismiss(){
		setVisibility(GONE);
		stopArrowAnimation();
		// Removal is skipped when the view has no parent, so calling dismiss twice is harmless.
		ViewGroup vg = (ViewGroup)getParent();
		if (vg != null){
			vg.removeView(this);
		}
	}
}

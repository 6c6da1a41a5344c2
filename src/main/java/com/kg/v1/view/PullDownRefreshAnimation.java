/*
 * Overlay that plays one timed sequence of fades, slides and scales on an arrow, a pointer and a
 * tip text, then shows a close button at the distance the pointer and text slid to. It consumes
 * every touch, and once the close button is visible any touch dismisses it. dismiss hides the
 * view, removes it from its parent and stores true under the settings key kgIndexPullDownTip.
 */
package com.kg.v1.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.util.ScreenSize;
import com.briledex.v1.global.SettingsManager;

public class PullDownRefreshAnimation extends RelativeLayout {

	ImageView pointerImage;
	ImageView arrowImage;
	TextView tipText;
	ImageView closeImage;

	private boolean dismissed;

	public PullDownRefreshAnimation(Context context) {
		super(context);
	}

	public PullDownRefreshAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullDownRefreshAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews(this);

		startAnimations();
	}

	private void bindViews(View view) {
		arrowImage = (ImageView) view.findViewById(R.id.kg_pull_down_refresh_arrow_img);
		pointerImage = (ImageView) view.findViewById(R.id.kg_pull_down_refresh_pointer_img);
		tipText = (TextView)view.findViewById(R.id.kg_pull_down_refresh_tip_tx);
		closeImage = (ImageView) view.findViewById(R.id.kg_pull_down_refresh_close_img);

		// Children are looked up by id, so a layout missing the close image throws a
		// NullPointerException here.
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches before the close button appears are swallowed without dismissing.
				// Returning true keeps every touch from the views beneath.
				if (closeImage.getVisibility() == View.VISIBLE){
					dismiss();
				}
				return true;
			}
		});
	}

	private void startAnimations() {
		if (Build.VERSION.SDK_INT >= 11) {
			// Example: a longest screen side of 1920 gives 640, so the arrow slides 128 and the
			// pointer and text slide 533 with integer division.
			final int slideDistance = ScreenSize.getMaxSide() / 3;

			// arrow anim
			ObjectAnimator arrowFadeInAnimator = ObjectAnimator.ofFloat(arrowImage, "alpha", 1);
			arrowFadeInAnimator.setDuration(1000);
			ObjectAnimator arrowSlideDownAnimator = ObjectAnimator.ofFloat(arrowImage, "translationY",
					slideDistance / 5);
			arrowSlideDownAnimator.setDuration(1000);

			// pointer anim
			ObjectAnimator pointerFadeInOutAnimator = ObjectAnimator.ofFloat(pointerImage, "alpha",1,0.3f,1f,0.3f,1f,0.3f,1f);
			// Six alpha steps spread over 1500 ms, so the pointer blinks three times.
			pointerFadeInOutAnimator.setDuration((int)(1000*1.5));
			ObjectAnimator pointerSlideDownAnimator = ObjectAnimator.ofFloat(pointerImage, "translationY",
					slideDistance * 5 / 6);
			pointerSlideDownAnimator.setDuration(1000);

			// text anim
			final float init_translation_y = getResources().getDimension(R.dimen.kg_pull_to_refresh_tip_tx_init_y);
			ObjectAnimator textScaleXAnimator = ObjectAnimator.ofFloat(tipText, "scaleX", 1);
			ObjectAnimator textScaleYAnimator = ObjectAnimator.ofFloat(tipText, "scaleY", 1);
			ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(tipText, "alpha", 1);
			ObjectAnimator textTranslateYAnimator = ObjectAnimator.ofFloat(tipText, "translationY",
					init_translation_y, 0);
			textScaleXAnimator.setDuration(1000);
			textScaleYAnimator.setDuration(1000);
			textAlphaAnimator.setDuration(1000);
			textTranslateYAnimator.setDuration(1000);

			ObjectAnimator textSlideDownAnimator = ObjectAnimator.ofFloat(tipText, "translationY",
					slideDistance * 5 / 6);
			textSlideDownAnimator.setDuration(1000);

			ValueAnimator wait200Animator = ValueAnimator.ofFloat(0, 1);
			wait200Animator.setDuration(200);
			ValueAnimator arrowWaitAnimator = ValueAnimator.ofFloat(0, 1);
			arrowWaitAnimator.setDuration(1000);

			// Timeline: at 0 the pointer blinks for 1500 ms while arrowWait runs 1000 ms. At 1000
			// the text scales, fades in and moves from its initial offset to 0, while wait200 runs
			// to 1200. At 1200 the arrow fades in and all three slide down for 1000 ms, so the set
			// ends at 2200.
			AnimatorSet firstAnim = new AnimatorSet();
			firstAnim.setInterpolator(new LinearInterpolator());
			firstAnim.play(arrowFadeInAnimator).with(arrowSlideDownAnimator)
					.with(pointerSlideDownAnimator).with(textSlideDownAnimator).after(wait200Animator);
			firstAnim.play(textScaleXAnimator).with(textScaleYAnimator).with(textAlphaAnimator).with(textTranslateYAnimator)
					.with(wait200Animator).after(arrowWaitAnimator);
			firstAnim.play(pointerFadeInOutAnimator).with(arrowWaitAnimator);
			firstAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (Build.VERSION.SDK_INT >= 11) {
						// Places the close button at the same offset the pointer and text slid to.
						closeImage.setTranslationY(slideDistance * 5 / 6);
						closeImage.setVisibility(View.VISIBLE);
					}
				}
			});
			firstAnim.start();
		}
		else{
			// Without the animation API the close button is shown at once, so the overlay can
			// still be dismissed.
			closeImage.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss(){
		// Keeps a second call from removing the view or writing the setting again while dismissal
		// is running.
		if (!dismissed) {
			dismissed = true;
			setVisibility(GONE);
			ViewGroup vg = (ViewGroup) getParent();
			if (vg != null) {
				vg.removeView(this);
			}
			SettingsManager.getInstance().putBoolean("kgIndexPullDownTip", true);
			dismissed = false;
		}
	}
}

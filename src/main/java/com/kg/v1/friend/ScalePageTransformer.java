/*
 * Scales each pager card by its distance from the centre page. The offset is clamped to [-1, 1]
 * and mapped linearly, so the centred card is full size and its neighbours shrink to 0.9.
 */
package com.kg.v1.friend;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.kg.v1.card.view.FriendVideoCardItemImpl;

/**
 * @Description: 动画效果
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
	/**
	 * 因为实现PageTransformer接口而必须实现的函数
	 * <p>
	 * position表示当前视图相对于中央视图的偏移值，按该偏移值缩放卡片
	 *
	 * @param page     当前页面视图
	 * @param position 相对于中央视图的偏移值
	 */
	@Override
	public void transformPage(View page, float position) {
		if (position < -1) {
			position = -1;
		} else if (position > 1) {
			position = 1;
		}
		float scale = 0;
		if (position < 0) {
			// For example, position -0.5 gives 0.5 × 0.1 + 0.9 = 0.95, position 0 gives 1.0, and
			// -1 gives 0.9.
			scale = (1 + position) * (1 - 0.9f) + 0.9f;
		} else {
			scale = (1 - position) * (1 - 0.9f) + 0.9f;
		}
		if (page instanceof FriendVideoCardItemImpl) {
			((FriendVideoCardItemImpl) page).setScaleView(scale);
		}
	}
}

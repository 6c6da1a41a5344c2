/*
 * Card telling how long ago the home page was last refreshed, based on the time in the item's
 * RefreshInfo. renderCardData formats the age as text for seconds, minutes or hours, colors its
 * last four characters and attaches the click listener. A click posts a HomeUpdateEvent on the
 * default EventBus.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardItem;
import com.kg.v1.eventbus.HomeUpdateEvent;
import com.kg.v1.index.pager.RefreshInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页最近更新时间提醒视图
 */
public class CommonUpdateTipView extends AbsCardItemViewForMain {

	private TextView tipView;
	private Context context;
	private RelativeLayout tipLayout;

	public CommonUpdateTipView(Context context) {
		this(context, null);
	}

	public CommonUpdateTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonUpdateTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void initViews() {
		tipLayout = (RelativeLayout) findViewById(R.id.view_tip_layout);
		tipView = (TextView) findViewById(R.id.view_tip_tx);
	}

	@Override
	public void onContentClick(View view) {
		if (view.getId() == R.id.view_tip_layout) {
			// type 2 posts code 258, every other page posts 257.
			if(cardDataItem.getPageData().type==2){
				HomeUpdateEvent tab = new HomeUpdateEvent(258,"");
				EventBus.getDefault().post(tab);
			}else{
				HomeUpdateEvent tab = new HomeUpdateEvent(257,"");
				EventBus.getDefault().post(tab);
			}
		}
	}

	@Override
	protected void renderCardData(CardItem item) {
		RefreshInfo changeInfo = item.getPageData();
		long currentTime = System.currentTimeMillis();
		// Whole seconds elapsed since the refresh time, which must be in milliseconds. Under 600 s
		// the fixed text is used; 1500 s shows minutes as 1500/60 = 25; 7300 s shows hours as
		// 7300/3600 = 2. A refresh time in the future gives a negative value, which also takes the
		// first branch.
		long nowTime = (currentTime - changeInfo.getTime()) / 1000;
		String showTime = "";
		if (nowTime < 600) {
			// 10分钟以内
			showTime = context.getString(R.string.common_view_time_s);
		} else if (nowTime >= 600 && nowTime < 3600) {
			showTime = context.getString(R.string.common_view_time_m, nowTime / 60);
		} else if (nowTime >= 3600) {
			showTime = context.getString(R.string.common_view_time_h, nowTime / 3600);
		}

		int foregroundColor = context.getResources().getColor(R.color.kg_last_refresh_color);
		ForegroundColorSpan span = new ForegroundColorSpan(foregroundColor);

		// 末尾4个字符着色
		int start = showTime.length() - 4;
		int end = showTime.length();
		SpannableStringBuilder style = new SpannableStringBuilder(showTime);
		style.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tipView.setText(style);
		// Set on each bind, after the text, so clicks on the tip reach onContentClick.
		tipLayout.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.common_update_tip_view;
	}

}

/*
 * Shows one user as a card with an avatar, nickname, signature and a red dot for new updates; the
 * whole card is its own click target, and any click dispatches a ShowUserInfo event.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserDetails;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

public class KgUserCardViewImpl extends AbsCardItemViewForMain {
	
	private ImageView logoImage;
	private TextView redDotText;
	private TextView updateInfoText;
	private TextView titleText;
	private TextView subTitleText;
	private FrameLayout logoLayout;
	private View insertView;

	public KgUserCardViewImpl(Context context) {
		super(context);
	}

	public KgUserCardViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		// renderCardData shows this view only when the item's count is 0 and hides it otherwise.
		insertView = findViewById(R.id.insert_view);
		logoLayout = (FrameLayout) findViewById(R.id.logo_ly);
		logoImage = (ImageView) findViewById(R.id.user_logo_img);
		redDotText = (TextView) findViewById(R.id.update_redot_txt);
		updateInfoText = (TextView) findViewById(R.id.update_info_txt);
		titleText = (TextView) findViewById(R.id.title_txt);
		subTitleText = (TextView) findViewById(R.id.sub_title_txt);
		// The card itself is the only view given a listener here, so onContentClick does not check
		// which view was tapped.
		setOnClickListener(this);
	}

	@Override
	public void onContentClick(View view) {
		dispatchCardEvent(CardEvent.ShowUserInfo);
	}

	@Override
	protected void renderCardData(CardItem item) {
		final UserDetails user = item.getUserDetails();
		// A null user leaves every view as the previous render set it.
		if (user != null) {
			insertView.setVisibility(item.getCount() == 0 ? View.VISIBLE : View.GONE);
			// Prefers the 120 icon from the icon set; the single user icon URL is used only when
			// no set is present.
			if (user.getUserIcons() != null) {
				ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), logoImage, ImageOptions.getUserLogoOptions());
			} else {
				ImageLoader.getInstance().displayImage(user.getUserIcon(), logoImage, ImageOptions.getUserLogoOptions());
			}
			// Nickname and signature both pass through NumberFormatUtil.format before display.
			titleText.setText(NumberFormatUtil.format(user.getNickName()));
			subTitleText.setText(NumberFormatUtil.format(user.getSignature()));
			redDotText.setVisibility(user.isNewUpdate() ? View.VISIBLE:View.GONE);
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.kg_card_item_user;
	}
	

}

/*
 * Shows a user's avatar, nickname and signature as a card, and turns any tap on it into a
 * ShowUserInfo event. initViews binds the three child views from the layout named by
 * getLayoutResourceId, and renderCardData later fills them from the card item's user details.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserDetails;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

public class KgCommentUserCardViewImpl extends AbsCardItemViewForMain {

    private ImageView userLogo;

    private TextView title;

    private TextView subTitle;

    public KgCommentUserCardViewImpl(Context context) {
        super(context);
    }

    public KgCommentUserCardViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        userLogo = (ImageView) findViewById(R.id.user_logo_img);
        title = (TextView) findViewById(R.id.title_txt);
        subTitle = (TextView) findViewById(R.id.sub_title_txt);
        setOnClickListener(this);
    }

    @Override
    public void onContentClick(View v) {
        // The clicked view is ignored, so a tap anywhere on the card sends the same event.
        dispatchCardEvent(CardEvent.ShowUserInfo);
    }

    @Override
    protected void renderCardData(CardItem cardItem) {
        // The card item must carry user details: a null here throws a NullPointerException on the
        // next line.
        UserDetails userDetails = cardItem.getUserDetails();
        // Prefer the icon info's url, fall back to the plain icon url
        if (userDetails.getUserIcons() != null) {
            // The plain icon url is used only when getUserIcons() returns null, not when it
            // returns an object with no 120 icon.
            ImageLoader.getInstance().displayImage(userDetails.getUserIcons().getIcon120(), userLogo,
                    ImageOptions.getAvatarOptions());
        } else {
            ImageLoader.getInstance().displayImage(userDetails.getUserIcon(), userLogo,
                    ImageOptions.getAvatarOptions());
        }
        // Nickname and signature go through the same formatter before display.
        title.setText(NumberFormatUtil.format(userDetails.getNickName()));
        subTitle.setText(NumberFormatUtil.format(userDetails.getSignature()));

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_card_item_comment_user;
    }

}

/*
 * Shows a recommended user as a list card with avatar, nickname, a second line and a follow
 * toggle, drawn from the bound CardItem's UserDetails. renderCardData fills the views and sets
 * this view as click listener; onContentClick either toggles the item's selected flag as the
 * follow state or asks for the user's info. A logged-out follow tap starts login and sets
 * pendingFollow instead. While attached, the view listens on the default EventBus, and onUserLogin
 * finishes that deferred toggle through the same steps as a direct tap.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserDetails;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendUserCardView extends AbsCardItemViewForMain {

    private CircleImageView userPhoto;//头像

    private TextView nameText;//昵称

    private TextView followText;//描述

    private TextView addFollowButton;//订阅按钮

    /**
     * Set when the follow button is tapped while logged out, so the follow is applied in
     * onUserLogin instead of on the tap, unless the card is bound to a different item before then.
     */
    private boolean pendingFollow = false;
    /**
     * Compared by reference, not equals, in renderCardData, so only binding a different item
     * object clears pendingFollow.
     */
    private CardItem boundItem;

    public RecommendUserCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

        userPhoto = (CircleImageView) this.findViewById(R.id.subscribe_user_photo);
        nameText = (TextView) this.findViewById(R.id.name_txt);
        followText = (TextView) this.findViewById(R.id.follow_txt);
        addFollowButton = (TextView) this.findViewById(R.id.add_follow_btn);

    }

    @Override
    public void onContentClick(View v) {
        if (v.getId() == R.id.add_follow_btn) {
            // Login is started only when the context is an Activity; if the user is logged in or
            // the context is anything else, the tap takes the toggle branch.
            if (!UserSession.getInstance().isLoggedIn() && getContext() != null && getContext() instanceof Activity) {
                LoginHelper.startLogin((Activity) getContext());
                pendingFollow = true;
            } else {
                // Flips the follow state on the item, redraws the button from it, then dispatches
                // the event matching the new state, e.g. false becomes true and SELECT_ITEM is
                // sent.
                cardDataItem.setSelected(!cardDataItem.isSelected());
                showFollowState(cardDataItem);
                this.dispatchCardEvent(cardDataItem.isSelected() ? CardEvent.SELECT_ITEM : CardEvent.UN_SELECT_ITEM);
            }
        } else {
            this.dispatchCardEvent(CardEvent.ShowUserInfo);
        }
    }

    @Override
    protected void renderCardData(CardItem data) {
        // Rebinding the same item keeps a pending follow alive, so a login that finishes after a
        // redraw still applies to this user.
        if (data != boundItem) {
            pendingFollow = false;
        }
        boundItem = data;
        // 头像
        UserDetails mUserDetails = data.getUserDetails();
        // Prefers the 120 size from the icon set and falls back to the single icon URL when there
        // is no set.
        if (mUserDetails.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(mUserDetails.getUserIcons().getIcon120(),
                    userPhoto, ImageOptions.getUserAvatarOptions());
        } else {
            ImageLoader.getInstance().displayImage(mUserDetails.getUserIcon(),
                    userPhoto, ImageOptions.getUserAvatarOptions());
        }
        // 昵称
        nameText.setText(NumberFormatUtil.format(mUserDetails.getNickName()));
        // 订阅数和订阅按钮
        if (data.isSelected2()) {
            // isSelected2() on the item picks the signature; otherwise the line shows the follower
            // count through the kg_follow_count format string.
            followText.setText(NumberFormatUtil.format(mUserDetails.getSignature()));
        } else {
            followText.setText(getContext().getString(R.string.kg_follow_count, mUserDetails.getFollowerNum()));
        }
        showFollowState(data);
        // Both the button and the whole card use this view as listener, so onContentClick tells
        // them apart by view id.
        addFollowButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    /** The plus icon shows only while not followed; text and selection follow the item. */
    private void showFollowState(CardItem item) {
        if (item.isSelected()) {
            addFollowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else {
            addFollowButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow), null, null, null);
        }
        addFollowButton.setSelected(item.isSelected());
        addFollowButton.setText(item.isSelected() ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_card_item_home_remmoend_user;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached card misses login events; its
        // pendingFollow stays set until a different item is bound or a later login arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent loginEvent) {
        // Other login event values are ignored.
        if (loginEvent == UserLoginEvent.USER_LOGIN) {
            if (pendingFollow) {
                // Cleared before acting so one login applies the pending toggle at most once.
                pendingFollow = false;
                cardDataItem.setSelected(!cardDataItem.isSelected());
                showFollowState(cardDataItem);
                this.dispatchCardEvent(cardDataItem.isSelected() ? CardEvent.SELECT_ITEM : CardEvent.UN_SELECT_ITEM);
            }
        }
    }

}

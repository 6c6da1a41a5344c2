/*
 * Shows one recommended user with avatar, name, subtitle and follow button, and turns taps into
 * card events: the action area follows, and any other tap opens the user. A follow tap made while
 * logged out starts login and remembers the request. While attached, the card is registered on the
 * default EventBus, and the next login event sends the follow. renderCardData clears a remembered
 * request whenever the card is bound to another item, so a recycled card does not follow the wrong
 * user.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class RecommendUserCardViewImpl extends AbsCardItemViewForMain{
    private FrameLayout logoLayout;
    private CircleImageView logoView;
    private ImageView updateDotView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView followButton;
    private View insertView;
    private View actionView;
    private ProgressBar loadingBar;
    /**
     * Set when a follow click had to start login first. The follow is sent on the next login
     * event, unless the card is bound to a different item before then.
     */
    private boolean pendingFollow = false;
    /**
     * Item from the last bind, compared by reference to detect rebinding to a different item.
     */
    private CardItem boundItem;

    public RecommendUserCardViewImpl(Context context) {
        super(context);

    }

    @Override
    protected void initViews() {
        insertView = findViewById(R.id.insert_view);
        logoLayout = findViewById(R.id.logo_ly);
        logoView =  findViewById(R.id.user_logo_img);
        updateDotView =  findViewById(R.id.update_redot_txt);
        titleView = findViewById(R.id.title_txt);
        subTitleView = findViewById(R.id.sub_title_txt);
        followButton = findViewById(R.id.add_follow_btn);
        loadingBar = findViewById(R.id.subscribe_loading);
        actionView = findViewById(R.id.right_ly);
    }

    @Override
    public void onContentClick(View v) {
        int id = v.getId();
        if (id == R.id.right_ly) {
            // Login is started only from an Activity context. When the user is logged out and the
            // context is not an Activity, the else branch dispatches the follow event anyway.
            if (!UserSession.getInstance().isLoggedIn() && (getContext() != null) && (getContext() instanceof Activity)) {
                Activity context = (Activity) getContext();
                if (context != null) {
                    LoginHelper.startLogin(context);
                    pendingFollow = true;
                }
            } else {
                dispatchCardEvent(CardEvent.CLICK_FOLLOW_USER);
            }
        } else {
            // Every other click, including the card itself registered in renderCardData, opens the
            // user's profile.
            dispatchCardEvent(CardEvent.ShowUserInfo);
        }

    }

    @Override
    protected void renderCardData(CardItem item) {
        if (item != boundItem) {
            pendingFollow = false;
        }
        boundItem = item;
        // The extra top view shows only when the item's count is 0.
        insertView.setVisibility(item.getCount() == 0 ? View.VISIBLE :View.GONE );
        UserDetails user = item.getUserDetails();
        if (user.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), logoView, (ImageOptions.getUserAvatarOptions()));
        } else {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), logoView, (ImageOptions.getUserAvatarOptions()));
        }
        titleView.setText(NumberFormatUtil.format(user.getNickName()));
        // isSelected2 selects the signature as the subtitle; otherwise the follower count is
        // shown.
        if (item.isSelected2()) {
            subTitleView.setText(NumberFormatUtil.format(user.getSignature()));
        } else {
            subTitleView.setText(getContext().getString(R.string.kg_follow_count, NumberFormatUtil.format(user.getFollowerNum())));
        }
        // Pinned items hide the follow button.
        followButton.setVisibility(item.isPinned() ? View.GONE : View.VISIBLE);

        // hasMore drives the followed look: selected state, no leading icon and the "already"
        // text. Otherwise the button shows the add-follow icon and the plain label.
        followButton.setSelected(item.hasMore());
        if (item.hasMore()) {
            followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            followButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow), null, null, null);
        }
        followButton.setText(item.hasMore() ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
        actionView.setOnClickListener(this);
        setOnClickListener(this);


    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_card_item_recommend_list_user;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the card is attached, so login events reach only cards on
        // screen. A pending follow on a detached card waits until the card is attached again and a
        // new login arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        // Only a login event with a pending follow acts. The flag is cleared first, so one login
        // sends one follow.
        if (event == UserLoginEvent.USER_LOGIN && pendingFollow) {
            pendingFollow = false;
            dispatchCardEvent(CardEvent.CLICK_FOLLOW_USER);
        }
    }
}

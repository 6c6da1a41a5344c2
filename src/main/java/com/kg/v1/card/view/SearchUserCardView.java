/*
 * Shows a user search result as a card: avatar, nickname with the matched parts colored, signature
 * and a follow button. renderCardData reads the followed look from the item's hasMore() and sets
 * listeners; a tap on the right area follows, any other tap dispatches ShowUserInfo. Following
 * only goes one way here: the button is marked selected and hidden, and CLICK_FOLLOW_USER is
 * dispatched. As in the recommend card, a logged-out tap starts login and sets pendingFollow,
 * which onUserLogin completes while the view is attached and registered on EventBus.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchUserCardView extends AbsCardItemViewForMain {

    private FrameLayout logoLayout;//用户头像

    private CircleImageView userLogo;//头像

    private ImageView updateRedDot;//更新提示

    private TextView titleText;//昵称

    private TextView subTitleText;//描述

    private TextView addFollowButton;//新增订阅按钮

    private ProgressBar loadingBar;//订阅loading

    private View rightLayout;

    private View topSpace;

    private View bottomSpace;

    private boolean pendingFollow = false;
    private CardItem boundItem;

    public SearchUserCardView(Context context) {
        super(context);
    }

    /**
     * Turns a nickname marked with <<< and >>> around each match into colored text without the
     * markers, and caches the result on the UserDetails. Example "a<<<b>>>c": the match starts at
     * 1 and ends at 8, the span covers 1 to 8, removing 1 to 4 gives "ab>>>c", removing 2 to 5
     * gives "abc", and the span shrinks with the deletions to cover just "b".
     */
    private void setHighlightedTitle(TextView mTextView, UserDetails data) {
        String str = data.getNickName();
        // A null or empty nickname leaves titleText unchanged.
        if (!TextUtils.isEmpty(str)) {
            // Both marker kinds must appear; with only one, the raw string is shown with its
            // markers.
            if (!str.contains("<<<") || !str.contains(">>>")) {
                mTextView.setText(str);
                return;
            }

            // A cached builder is reused, so the parsing runs once per UserDetails object.
            SpannableStringBuilder builder = data.getSpannable();
            if (builder == null) {
                // group(0) keeps the markers so indexOf can find each whole marked run in the
                // original string.
                Pattern pattern = Pattern.compile("<<<([^<]*)>>>");
                Matcher matcher = pattern.matcher(str);
                builder = new SpannableStringBuilder(str);
                List<String> tempList = new ArrayList<String>();
                while (matcher.find()) {
                    tempList.add(matcher.group(0));
                }
                // Starts at -1, which indexOf treats as 0; each search then starts after the
                // previous match so repeated text maps to the right occurrence.
                int temp = -1;
                for (int i = 0; i < tempList.size(); i++) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ee173f"));
                    int startIndex = str.indexOf(tempList.get(i), temp);
                    temp = startIndex + tempList.get(i).length();
                    // Each earlier match has already lost its 6 marker characters from the
                    // builder, so i * 6 maps original positions into it. For "<<<x>>>y<<<z>>>",
                    // the second match at 8 to 15 becomes 2 to 9 in "xy<<<z>>>".
                    int start = (startIndex - i * 6);
                    int end = (temp - i * 6);
                    builder.setSpan(colorSpan, start, end,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // After the three leading characters go, the closing marker sits at end - 6 to
                    // end - 3.
                    builder.replace(start, start + 3, "");
                    builder.replace(end - 6, end - 3, "");
                }
                data.setSpannable(builder);
            }
            mTextView.setText(builder);
        }
    }

    @Override
    protected void initViews() {

        logoLayout = (FrameLayout) this.findViewById(R.id.logo_ly);
        userLogo = (CircleImageView) this.findViewById(R.id.user_logo_img);
        updateRedDot = (ImageView) this.findViewById(R.id.update_redot_txt);
        titleText = (TextView) this.findViewById(R.id.title_txt);
        subTitleText = (TextView) this.findViewById(R.id.sub_title_txt);
        addFollowButton = (TextView) this.findViewById(R.id.add_follow_btn);
        loadingBar = (ProgressBar) this.findViewById(R.id.subscribe_loading);
        rightLayout = this.findViewById(R.id.right_ly);
        topSpace = this.findViewById(R.id.user_top_space);
        bottomSpace = this.findViewById(R.id.user_bottom_space);

    }

    @Override
    public void onContentClick(View v) {
        // The follow tap target is the right layout, not the button itself.
        if (v.getId() == R.id.right_ly) {
            if (!UserSession.getInstance().isLoggedIn() && getContext() != null && getContext() instanceof Activity) {
                LoginHelper.startLogin((Activity) getContext());
                pendingFollow = true;
            } else {
                // Always sets selected, so the visibility check that follows always hides the
                // button; this path never unfollows.
                addFollowButton.setSelected(true);
                addFollowButton.setVisibility(addFollowButton.isSelected() ? View.GONE : View.VISIBLE);
                this.dispatchCardEvent(CardEvent.CLICK_FOLLOW_USER);
            }
        } else {
            this.dispatchCardEvent(CardEvent.ShowUserInfo);
        }
    }

    @Override
    protected void renderCardData(CardItem data) {
        // As in the recommend card, only a different item object drops a pending follow.
        if (data != boundItem) {
            pendingFollow = false;
        }
        boundItem = data;
        // 顶部空白
        if (data.getRecommendInfo().isSelected()) {
            topSpace.setVisibility(View.GONE);
        } else {
            topSpace.setVisibility(View.VISIBLE);
        }

        // 用户头像
        UserDetails mUserDetails = data.getUserDetails();
        if (mUserDetails.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(mUserDetails.getUserIcons().getIcon120(),
                    userLogo, ImageOptions.getUserAvatarOptions());
        } else {
            ImageLoader.getInstance().displayImage(mUserDetails.getUserIcon(),
                    userLogo, ImageOptions.getUserAvatarOptions());
        }

        // 用户昵称和描述
        setHighlightedTitle(titleText, mUserDetails);
        subTitleText.setText(NumberFormatUtil.format(mUserDetails.getSignature()));
        // 订阅按钮
        addFollowButton.setVisibility(data.hasMore() ? View.GONE : View.VISIBLE);
        // hasMore() on the item stands for the followed state here: true hides the button, removes
        // the plus icon and shows the already-subscribed text.
        addFollowButton.setSelected(data.hasMore());
        if (data.hasMore()) {
            addFollowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else {
            addFollowButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow), null, null, null);
        }
        addFollowButton.setText(data.hasMore() ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);

        // The card and the right layout share this listener; onContentClick splits them by view
        // id.
        rightLayout.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_card_item_search_list_user;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister on detach so the bus does not keep delivering login events to
        // a card that has left the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent loginEvent) {
        if (loginEvent == UserLoginEvent.USER_LOGIN) {
            if (pendingFollow) {
                // Cleared first so one login sends CLICK_FOLLOW_USER at most once, using the same
                // steps as a logged-in tap.
                pendingFollow = false;
                addFollowButton.setSelected(true);
                addFollowButton.setVisibility(addFollowButton.isSelected() ? View.GONE : View.VISIBLE);
                this.dispatchCardEvent(CardEvent.CLICK_FOLLOW_USER);
            }
        }
    }

}

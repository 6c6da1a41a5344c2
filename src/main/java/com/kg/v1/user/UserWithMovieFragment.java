/*
 * Shows another user's home page: a header with avatar, name, signature and a follow button, above
 * a list of that user's movie cards loaded from ApiUrls.USER_HOME_PAGE. onCreate reads the target
 * user from the arguments and builds the request parameters. onCreateView wires the title buttons
 * and shows the argument data until parse receives the first page, stores the profile and posts
 * MSG_UPDATE_HEADER, which handleMessageImpl turns into updateHeader. A follow tap runs
 * executeSubscribe, either directly or after login through onUserLogin, and the Volley result
 * comes back through FollowResultListener to dealWithOperationResult. That method updates the
 * button and posts an UpdateFollow event tagged with source 4, which onFollowEvent skips while
 * still applying matching events from other pages.
 */
package com.kg.v1.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.UserProfile;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.share.ShareData;
import com.kg.v1.share.ShareDialog;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.Tips;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 显示包含电影的用户界面
 */
public class UserWithMovieFragment extends AbsCardFragmentDefaultPullToRefreshForMain implements View.OnClickListener, CommandListener {

    /**
     * What parse posts to mWorkerHandler when the first page arrives; handleMessageImpl reacts to
     * it by refreshing the header.
     */
    private static final int MSG_UPDATE_HEADER = 1560;
    /**
     * Built once in onCreate with a single userId entry and handed to the base class through
     * getRequestParams.
     */
    private Map<String, String> mRequestParams;
    private ImageView user_info_portrait_img;
    private TextView user_info_name_tx;
    private TextView user_info_mark_tx;
    private TextView user_subscript_tx;
    private View user_subscript_ly;
    /**
     * Profile from the most recent first-page response. It is null until then or when parsing
     * fails, and executeSubscribe, the share button and updateHeader all do nothing while it is
     * null.
     */
    private UserProfile userPageDataWrapper;
    /**
     * The user passed under "paramsForUser"; it stays null when the argument is missing or is not
     * a User.
     */
    private User intentParamsUser;
    private long lastClickTime;
    private ShareDialog mShareDialog;
    /**
     * Initial follow state from the "followSate" argument. It only sets up the button before the
     * profile loads; the follow toggle itself goes by userPageDataWrapper.
     */
    private boolean mIsFollowed = false;
    /**
     * Set when a follow tap had to start login first; onUserLogin clears it and then sends the
     * follow request.
     */
    private boolean isNeedSubscribeAfterLogin = false;

    /**
     * Remembers which way the request went (true means follow) so that both the success and the
     * error callback reach dealWithOperationResult with that direction. Errors pass null as the
     * response and leave CardParser.isSuccess to judge it.
     */
    private class FollowResultListener implements Response.ErrorListener, Response.Listener<String> {

        private boolean followed;

        public FollowResultListener(boolean followed) {
            super();
            this.followed = followed;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dealWithOperationResult(followed, null);
        }

        @Override
        public void onResponse(String response) {
            dealWithOperationResult(followed, response);
        }

    }

    @Override
    public String getRequestCid() {
        return null;
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.USER_HOME_PAGE;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    @Override
    protected View createHeaderView() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.kg_v1_user_with_movie_header, null);
        user_info_portrait_img = (ImageView) headerView.findViewById(R.id.user_info_portrait_img);
        user_info_mark_tx = (TextView) headerView.findViewById(R.id.user_info_mark_tx);
        user_info_name_tx = (TextView) headerView.findViewById(R.id.user_info_name_tx);
        return headerView;
    }

    /**
     * Returns early once the fragment is no longer added, so getActivity and getResources are only
     * called while it is attached. On success it shows a toast and posts an UpdateFollow (1 for
     * follow, 2 for unfollow) with source 4, so this page's own onFollowEvent ignores the echo. It
     * then restyles the button (followed: selected, no icon; unfollowed: plus icon) and stores the
     * new state, so the next tap goes the other way. On failure only a toast is shown and both the
     * button and the stored state stay as they were.
     */
    private void dealWithOperationResult(boolean isFollow, String response) {
        Logger2.debug("PlaySquareCardViewImpl", "result = " + response);
        if (isAdded()) {
            Context context = getContext();
            boolean followSuccess = CardParser.isSuccess(response);
            if (followSuccess) {
                if (isFollow) {
                    ToastManager.getInstance().show(getActivity(),
                            getResources().getString(R.string.kg_tips_follow_someone, userPageDataWrapper.getInfo().getNickName()));
                    UpdateFollow updateFollow = new UpdateFollow(1, userPageDataWrapper.getInfo().getUserId());
                    updateFollow.source = 4;
                    EventBus.getDefault().post(updateFollow);
                } else {
                    ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.kg_tips_unfollow));
                    UpdateFollow updateFollow = new UpdateFollow(2, userPageDataWrapper.getInfo().getUserId());
                    updateFollow.source = 4;
                    EventBus.getDefault().post(updateFollow);
                }
                user_subscript_tx.setSelected(isFollow);
                if (isFollow) {
                    user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    Drawable add_follow_icon = ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow);
                    user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(add_follow_icon, null, null, null);
                }
                user_subscript_tx.setText(isFollow ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
                userPageDataWrapper.setFollow(isFollow);
            } else {
                if (isFollow) {
                    ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_follow_error));
                } else {
                    ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_unfollow_error));
                }
            }
        }
    }

    @Override
    protected Tips.TipType getTipType() {
        return null;
    }

    /**
     * The app-start-finished report is sent with every header update while
     * PlayerExtrasBusiness.returnToMainPending is set, a flag that onCreate sets when the page was
     * opened with "paramsFromScheme".
     */
    @Override
    protected void handleMessageImpl(Message msg) {
        super.handleMessageImpl(msg);
        switch (msg.what) {
            case MSG_UPDATE_HEADER:
                updateHeader();
                if (PlayerExtrasBusiness.returnToMainPending) {
                    StatisticsManager.getInstance().reportAppStartFinish();
                }
                break;
        }
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRetry() {
        return true;
    }

    @Override
    protected boolean isPullModeBoth() {
        return false;
    }

    /**
     * Closes through PlayerExtrasBusiness and returns true, so the caller treats the back press as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        PlayerExtrasBusiness.closeActivityAndReturn(getActivity());
        return true;
    }

    /**
     * Drops any click that comes within 200 ms of the last accepted one; e.g. with a click
     * accepted at t=1000, a click at t=1150 is ignored (150 < 200) and one at t=1200 is accepted.
     * Only accepted clicks move lastClickTime.
     */
    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - lastClickTime) >= 200) {
            lastClickTime = System.currentTimeMillis();
            if (v.getId() == R.id.title_back_img) {
                onBackPressed();
            } else if (v.getId() == R.id.title_right_item_ly) {
                // Login is started only when the context is an Activity; a logged-out user in any
                // other context goes straight to executeSubscribe.
                if (!UserSession.getInstance().isLoggedIn() && getContext() != null && getContext() instanceof Activity) {
                    LoginHelper.startLogin((Activity) getContext());
                    isNeedSubscribeAfterLogin = true;
                } else {
                    executeSubscribe();
                }
            } else if (v.getId() == R.id.title_right_item_1) {
                if (userPageDataWrapper != null) {
                    // A dialog built earlier is shown again with the ShareData it was created
                    // with, and nothing happens while one is already showing.
                    if (mShareDialog == null || !mShareDialog.isShowing()) {
                        UserDetails userDetails = userPageDataWrapper.getInfo();
                        if (userDetails != null) {
                            ShareData shareData = new ShareData();
                            shareData.shareVideoId = userDetails.getUserId();
                            shareData.title = userDetails.getNickName();
                            shareData.description = userDetails.getSignature();
                            shareData.shareType = 1;
                            shareData.imageUrl = userDetails.getUserIcon();
                            shareData.showFavorite = false;
                            shareData.showReport = false;
                            shareData.showDownload = false;
                            shareData.shareFrom = 4;
                            StatisticsManager.getInstance().reportShareClickShareBtn(shareData, "");
                            // AppHelper.interceptShare can take over the share; the dialog appears
                            // only when it returns false. The share click is reported either way.
                            if (!AppHelper.interceptShare(getActivity(), shareData)) {
                                if (mShareDialog == null) {
                                    mShareDialog = new ShareDialog(getActivity(), shareData);
                                }
                                mShareDialog.show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Errors while reading the arguments are swallowed, so bad values leave the defaults in place.
     * With no user the request goes out with an empty userId; otherwise the id is passed through
     * NumberFormatUtil.format.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            try {
                Serializable params = args.getSerializable("paramsForUser");
                if (params instanceof User) {
                    intentParamsUser = (User) params;
                }
            } catch (Exception e) {
            }
            // The presence of this key alone sets both PlayerExtrasBusiness flags; its value is
            // never read.
            if (args.containsKey("paramsFromScheme")) {
                PlayerExtrasBusiness.returnToMainPending = true;
                PlayerExtrasBusiness.webViewExitPending = true;
            }
            try {
                mIsFollowed = args.getBoolean("followSate", false);
            } catch (Exception e) {
                // ignore
            }
        }
        mRequestParams = new HashMap<String, String>();
        mRequestParams.put("userId", intentParamsUser == null ? "" : NumberFormatUtil.format(intentParamsUser.getUserId()));
    }

    /**
     * The view tree is built only while mView is null and is reused on later calls, but the
     * EventBus registration runs on every call and is matched by the unregister in onDestroyView.
     * Building it reads intentParamsUser without a null check, so the arguments must carry a User
     * under "paramsForUser".
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.kg_v1_user_with_movie, container, false);
            user_subscript_tx = (TextView) mView.findViewById(R.id.add_follow_btn);
            user_subscript_ly = mView.findViewById(R.id.title_right_item_ly);
            user_subscript_ly.setOnClickListener(this);
            View right_share_btn = mView.findViewById(R.id.title_right_item_1);
            right_share_btn.setOnClickListener(this);
            mView.findViewById(R.id.title_back_img).setOnClickListener(this);
            if (mIsFollowed) {
                user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                Drawable add_follow_icon = ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow);
                user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(add_follow_icon, null, null, null);
            }
            user_subscript_tx.setSelected(mIsFollowed);
            user_subscript_tx.setText(mIsFollowed ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
            // Runs only after the title buttons are wired and lets the base class finish its setup
            // before mTips is styled.
            super.onCreateView();
            mTips.setStyle(true);
            user_info_name_tx.setText(intentParamsUser.getNickName());
            ImageLoader.getInstance().displayImage(intentParamsUser.getUserIcon(), user_info_portrait_img, ImageOptions.getUserIconOptions());
        }
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only when the event's uid equals the id of the user passed in the arguments and both
     * the button and the profile exist. follow == 1 shows the followed state, and any other value
     * shows the unfollowed state.
     */
    @Subscribe
    public void onFollowEvent(UpdateFollow updateFollow) {
        Logger2.debug("evnetBus", "detail onFollowEvent=" + updateFollow.uid);
        // events posted by this page itself are ignored
        if (updateFollow.source == 4) {
            return;
        }
        if (intentParamsUser != null && TextUtils.equals(intentParamsUser.getUserId(), updateFollow.uid)) {
            if (user_subscript_tx != null && userPageDataWrapper != null) {
                if (updateFollow.follow == 1) {
                    user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    Drawable add_follow_icon = ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow);
                    user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(add_follow_icon, null, null, null);
                }
                user_subscript_tx.setSelected(updateFollow.follow == 1);
                user_subscript_tx.setText(updateFollow.follow == 1 ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
                userPageDataWrapper.setFollow(updateFollow.follow == 1);
            }
        }
    }

    /**
     * Ends the "channel" page on both analytics helpers, pairing with the start in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("channel");
        AnalyticsStub.onPageEnd("channel");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("channel");
        AnalyticsStub.onPageStart("channel");
    }

    /**
     * Reacts only to USER_LOGIN and only when the login was started by a follow tap. The flag is
     * cleared before the request so a repeated login event cannot toggle the follow twice.
     */
    @Subscribe
    public void onUserLogin(UserLoginEvent loginEvent) {
        if (loginEvent == UserLoginEvent.USER_LOGIN && isNeedSubscribeAfterLogin) {
            isNeedSubscribeAfterLogin = false;
            executeSubscribe();
        }
    }

    /**
     * Only page 1 replaces userPageDataWrapper, even with null when parsing fails, and triggers a
     * header refresh; later pages only add cards. The cards come from the profile's videos, or are
     * null when parsing failed, and are tagged with card status 3 before being returned.
     */
    @Override
    protected List<CardItem> parse(String data) {
        UserProfile dataWrapper = CardParser.parseUserProfile(data);
        if (mDataRequest.getPage() == 1) {
            userPageDataWrapper = dataWrapper;
            mWorkerHandler.sendEmptyMessage(MSG_UPDATE_HEADER);
        }
        List<CardItem> cardList = dataWrapper == null ? null : CardParser.toMovieCards(dataWrapper.getVideos());
        StatisticsDeliver.applyCardStatusList(cardList, 3);
        return cardList;
    }

    /**
     * Does nothing silently without a loaded profile or without network. The request direction is
     * the inverse of the stored state: if isFollow() is true, UNFOLLOW_USER is called with a
     * listener for false. The follow or unfollow statistic is reported when the request is queued,
     * before its result is known.
     */
    private void executeSubscribe() {
        if (userPageDataWrapper != null && PlayerExtrasBusiness.isNetworkAvailable()) {
            boolean follow = !userPageDataWrapper.isFollow();
            String url = follow ? ApiUrls.FOLLOW_USER : ApiUrls.UNFOLLOW_USER;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", userPageDataWrapper.getInfo().getUserId());
            FollowResultListener listener = new FollowResultListener(follow);
            com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(url, params, listener, listener);
            request.setTag("PlaySquareCardViewImpl");
            RequestManager.getInstance().getRequestQueue().add(request);
            if (follow) {
                StatisticsManager.getInstance().reportFollowFromUHome(userPageDataWrapper.getInfo().getUserId());
            } else {
                StatisticsManager.getInstance().reportUnfollowFromUHome(userPageDataWrapper.getInfo().getUserId());
            }
        }
    }

    /**
     * Does nothing when the profile is null, for example after a failed first-page parse, so the
     * name and avatar taken from the arguments stay on screen.
     */
    private void updateHeader() {
        if (userPageDataWrapper != null) {
            UserDetails user = userPageDataWrapper.getInfo();
            user_info_name_tx.setText(user.getNickName());
            ImageLoader.getInstance().displayImage(user.getUserIcon(), user_info_portrait_img, ImageOptions.getUserIconOptions());
            user_info_mark_tx.setText(user.getSignature());
            if (userPageDataWrapper.isFollow()) {
                user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                Drawable add_follow_icon = ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow);
                user_subscript_tx.setCompoundDrawablesWithIntrinsicBounds(add_follow_icon, null, null, null);
            }
            user_subscript_tx.setSelected(userPageDataWrapper.isFollow());
            user_subscript_tx.setText(userPageDataWrapper.isFollow() ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
        }
    }
}

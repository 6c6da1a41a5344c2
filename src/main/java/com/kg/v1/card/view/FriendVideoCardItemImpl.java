/*
 * Shows one followed user's video as a large feed card, with cover, author, follow button, like,
 * comment, download and share actions, and comments scrolling over the video. The host drives
 * playback through getItemContainer, which returns the frame the player is placed in and starts or
 * stops the comment overlay and the title auto-hide. Comments are fetched once per card through a
 * DataRequest that calls back into getRequestParams, getRequestUri and dealWithData. The result is
 * cached on the bound CardItem, so later plays reuse it instead of fetching again. Follow and
 * comment taps made while logged out are remembered in flags and replayed from onUserLogin, which
 * only arrives between attach and detach while the view is registered on EventBus.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.mirovex.v1.util.ScreenSize;
import com.kg.helper.AppHelper;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentListResult;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.friend.FriendsFragment;
import com.kg.v1.logic.DataRequest;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.player.KgUIPlayerDetailsHeaderView;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.AutoScrollViewController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述:大屏的关注card Item处理类
 */
public class FriendVideoCardItemImpl extends AbsPlayerCardItemView implements
        View.OnClickListener, DataRequest.RequestCooperation {

    /**
     * Square frame around the cover and player. Its side is set in onAttachedToWindow, and taps on
     * it toggle the title while playing.
     */
    private FrameLayout videoAreaLayout;
    private FrameLayout videoContainer;
    private ImageView coverImage;
    private View userInfoLayout;
    private View operationLayout;
    private TextView subscribeText;

    private TextView likeCountText;
    private ImageView likeImage;
    private TextView commentCountText;
    private ImageView saveImage;
    private ImageView shareImage;

    private ImageView portraitImage;
    private TextView userNameText;
    private TextView videoNameText;
    private ImageView danmuImage;

    private View likeLayout;
    private View commentLayout;
    private View downloadLayout;
    private View shareLayout;
    private View commentAddText;
    private View commentLine;

    /**
     * Horizontal padding read from resources, subtracted twice from the screen's shorter side to
     * size the video area.
     */
    private float itemPadding;

    private VideoInfo videoInfo;
    /**
     * Scrolls comments over the video; it is filled either from the cached list on the card item
     * or from dealWithData.
     */
    private AutoScrollViewController commentScrollController;
    private HideTitleTask hideTitleTask;
    /**
     * Kept as a field and reused by getRequestParams, which overwrites the same keys on every
     * call.
     */
    private Map<String, String> requestParams;
    protected DataRequest danmuController;

    /**
     * True while the last getItemContainer event was 1 or 5. Only then does a tap on the video
     * area toggle the title.
     */
    private boolean isPlaying = false;
    //是否在等待用户登录
    private boolean pendingSubscribe = false;
    /**
     * Set when an add-comment tap triggered a login; onUserLogin then dispatches COMMENT_ADD.
     */
    private boolean pendingComment = false;
    /**
     * The card item rendered last, compared in renderCardData to detect that the view was rebound
     * to different data.
     */
    private CardItem boundItem;

    public FriendVideoCardItemImpl(Context context) {
        super(context);
    }

    public FriendVideoCardItemImpl(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the direction and user captured when the request was sent, so the toast and event
     * describe that request even if the card is rebound before the reply arrives. Success and
     * error both go to handleFollowResult; the error path passes a null body.
     */
    private class FollowResponseListener implements Response.ErrorListener, Response.Listener<String> {

        private boolean follow;
        private User user;

        public FollowResponseListener(boolean follow, User user) {
            this.follow = follow;
            this.user = user;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            handleFollowResult(user, follow, null);
        }

        @Override
        public void onResponse(String s) {
            handleFollowResult(user, follow, s);
        }
    }
    
    /**
     * 处理关注结果
     */
    private void handleFollowResult(User user, boolean follow, String result) {
        // On success, posts an UpdateFollow with type 1 for follow or 2 for unfollow, both tagged
        // source 7, and shows a toast naming the user on follow. On failure, the optimistic change
        // made in requestSubscribe is rolled back: the relation and button on the card item
        // currently bound are set back to the state before the tap.
        Logger2.debug("FriendVideoCardItemImpl", "result = " + result);
        Context context = getContext();

        if (CardParser.isSuccess(result)) {
            if (follow) {
                UpdateFollow followEvent = new UpdateFollow(1, user.getUserId());
                followEvent.source = 7;
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_follow_someone,
                        user.getNickName()));
                EventBus.getDefault().post(followEvent);
            } else {
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_unfollow));
                UpdateFollow followEvent = new UpdateFollow(2, user.getUserId());
                followEvent.source = 7;
                EventBus.getDefault().post(followEvent);
            }
        } else {
            if (follow) {
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_follow_error));
                if (subscribeText != null && cardDataItem!= null && cardDataItem.getVideo() != null) {
                    cardDataItem.getVideo().getRelation().setFollow(false);
                    setSubscribeFollowState(false);
                }
            } else {
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_unfollow_error));
                if (subscribeText != null && cardDataItem!= null && cardDataItem.getVideo() != null) {
                    cardDataItem.getVideo().getRelation().setFollow(true);
                    setSubscribeFollowState(true);
                }
            }
        }
    }

    /**
     * Null or empty lists are ignored, so the scroller keeps whatever it already had.
     */
    private void showComments(List<CommentBean> beans) {
        if (beans != null && !beans.isEmpty()) {
            commentScrollController.setCommentList(beans);
            commentScrollController.startScroll();
        }
    }

    /**
     * Flips the like state with an optimistic local update. Updown 1 counts as liked; any other
     * value means not liked. For example, upNum "5" with updown 1 gives 4, updown becomes 0 and -1
     * is reported. With updown 0 it gives 6, updown becomes 1 and +1 is reported. If a count
     * cannot be parsed, the exception is swallowed and the counts stay as they were. The icon,
     * relation and both reports still run.
     */
    private void toggleLike() {
        Moment moment = cardDataItem.getVideo();
        if (moment.getRelation() != null) {
            int like = moment.getRelation().getUpdown();
            boolean dislike = like == 1;
            try {
                int count = Integer.parseInt(moment.getVideo().getUpNum());
                if (dislike) {
                    count--;
                } else {
                    count++;
                }

                // A count of zero or below hides the label rather than showing "0", matching how
                // renderCardData treats "0".
                if (count <= 0) {
                    likeCountText.setVisibility(View.GONE);
                } else {
                    likeCountText.setVisibility(View.VISIBLE);
                    likeCountText.setText(String.valueOf(count));
                }
                moment.getVideo().setUpNum(String.valueOf(count));

                // 点赞的同时取消踩
                if (moment.getRelation().getUpdown() == 2) {
                    int dislikeCount = Integer.parseInt(moment.getVideo().getDownNum());
                    if (!dislike) {
                        dislikeCount--;
                    }
                    moment.getVideo().setDownNum(String.valueOf(dislikeCount));
                }
            } catch (Exception e) {
            }
            if (dislike) {
                likeImage.setImageResource(R.drawable.kg_like_spark_inactive_image_s);
            } else {
                likeImage.setImageResource(R.drawable.kg_like_spark_active_image_s);
            }

            moment.getRelation().setUpdown(dislike ? 0 : 1);
            int count = dislike ? -1 : 1;
            KgUIPlayerDetailsHeaderView.reportVideoOp(count, moment.getVideo().getVideoId(),
                    moment.getVideo().getContentId(), 4,
                    moment.getReason() != null ? moment.getReason().getScore() : "");

            StatisticsManager.getInstance().reportVideoUpDown(true, "3", String.valueOf(count),
                    moment.getVideo().getVideoId(), moment.getVideo().getExtraB(),
                    moment.getVideo().getExtraA(), moment.getVideo().getPosition());
        }
    }

    /**
     * 下载
     */
    private void onDownloadClicked() {
        // The context is cast to Activity, so this card has to live in an Activity. The callback
        // marks the save icon selected once the download helper reports it is done.
        Moment moment = cardDataItem.getVideo();
        if (moment != null && moment.getVideo() != null) {
            VideoInfo video = moment.getVideo();
            String reqId = moment.getReason() == null ? null : moment.getReason().getScore();
            DownloadHelper.startDownload((Activity) getContext(),
                    24,
                    reqId, video.getExtraB(), video.getPosition(),
                    video.getVideoId(), video.getContentId(), video.getLogo(), video.getTitle(),
                    video.getDuration(),
                    new AppHelper.DoneCallback() {

                        @Override
                        public void onDone() {
                            saveImage.setSelected(true);
                        }
                    });
        }
    }

    /**
     * An empty or non-numeric comment count is treated as 0, so it becomes "1"; "12" becomes "13".
     * The label is forced visible, because the new count is at least 1.
     */
    private void incrementCommentCount() {
        if (videoInfo != null) {
            int count = 0;
            try {
                count = Integer.parseInt(videoInfo.getCommentNum());
            } catch (Exception e) {
            }

            count += 1;
            videoInfo.setCommentNum(String.valueOf(count));
            commentCountText.setText(videoInfo.getCommentNum());
            commentCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关注
     */
    private void requestSubscribe() {
        // Does nothing when the relation is missing. Otherwise the button is switched before the
        // request is sent, and handleFollowResult restores it on failure.
        Moment moment = cardDataItem.getVideo();
        if (moment.getRelation() != null) {
            boolean follow = !moment.getRelation().isFollow();
            String url = follow ? ApiUrls.FOLLOW_URL : ApiUrls.UNFOLLOW_URL;
            setSubscribeFollowState(follow);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", moment.getUser().getUserId());
            params.put("recType", moment.getReason() == null ? "" : moment.getReason().getScore());
            RequestQueue queue = RequestManager.getInstance().getRequestQueue();
            // Cancels any earlier follow request still queued under this tag, so rapid taps leave
            // only the newest request able to deliver a result.
            queue.cancelAll("FriendVideoCardItemImpl");
            FollowResponseListener listener = new FollowResponseListener(follow, moment.getUser());

            com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(url,
                    params, listener, listener);
            request.setTag("FriendVideoCardItemImpl");
            request.setShouldCache(true);
            queue.add(request);
            // The relation is flipped after the request is queued. The next tap therefore sends
            // the opposite action even before this reply arrives.
            moment.getRelation().setFollow(follow);
        }
    }

    @Override
    public ViewGroup getItemContainer(final int eventCode) {
        Logger2.debug("FriendVideoCardItemImpl", "play 2: " + eventCode);
        // Events 1 and 2 first tear down the previous session: the player frame is emptied, any
        // comment fetch in flight is cancelled and the scroller is cleared.
        if (1 == eventCode || 2 == eventCode) {
            videoContainer.removeAllViews();
            danmuController.cancelRequests();
            commentScrollController.clear();
        }

        switch (eventCode) {
            case 1: {
                isPlaying = true;
                // Skipped while the shared CLOSE_DANMU flag is set. A card whose comments are not
                // cached yet fetches page 1; otherwise the cached list is shown without a request.
                if (!FriendsFragment.CLOSE_DANMU) {
                    if (((CardItem) cardDataItem).getComments() == null) {
                        danmuController.reset();
                        danmuController.loadFirstPage();
                    } else {
                        showComments(((CardItem) cardDataItem).getComments());
                    }
                }
                videoNameText.setVisibility(View.VISIBLE);
            }
                break;
            case 2: {
                isPlaying = false;
                videoNameText.setVisibility(View.VISIBLE);
                if (getHandler() != null) {
                    getHandler().removeCallbacks(hideTitleTask);
                }
            }
                break;
            // Event 5 restarts the 2000 ms hide timer if the title is showing. Removing before
            // posting keeps at most one pending hide task.
            case 5: {
                isPlaying = true;
                if (videoNameText.getVisibility() == View.VISIBLE) {
                    if (getHandler() != null) {
                        getHandler().removeCallbacks(hideTitleTask);
                        getHandler().postDelayed(hideTitleTask, 2000);
                    }
                }
            }
                break;
            default: {
                isPlaying = false;
            }
                break;
        }

        return videoContainer;
    }

    @Override
    public Object invokeExtra(int type, Object... params) {
        // Type 3 pauses and type 4 resumes comment scrolling. Type 5 syncs the overlay icon with
        // the shared CLOSE_DANMU flag. Type 6 sets the save icon from params[0] when it is a
        // Boolean, and otherwise clears it. Every type returns null.
        switch (type) {
            case 3: {
                if (commentScrollController != null) {
                    commentScrollController.pause();
                }
            }
                break;
            case 4: {
                if (commentScrollController != null) {
                    commentScrollController.resume();
                }
            }
                break;
            case 5: {
                if (danmuImage != null) {
                    danmuImage.setSelected(FriendsFragment.CLOSE_DANMU);
                }
            }
                break;
            case 6: {
                if (saveImage != null) {
                    saveImage.setSelected(params != null && params.length >
                            0 && params[0] instanceof Boolean ?
                            (Boolean) params[0] : false);
                }
            }
                break;
        }
        return null;
    }

    /**
     * Hides the video title. It is posted with a 2000 ms delay from getItemContainer and
     * onContentClick, and removed again on stop or tap.
     */
    private class HideTitleTask implements Runnable {

        @Override
        public void run() {
            videoNameText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        videoAreaLayout = (FrameLayout) findViewById(R.id.friend_video_area_layout);
        videoAreaLayout.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.firend_item_video_cover_img);
        videoContainer = (FrameLayout) findViewById(R.id.firend_item_video_area_container);

        itemPadding = getContext().getResources().getDimension(R.dimen
                .kg_friend_video_item_padding);

        userInfoLayout = findViewById(R.id.friend_item_userinfo_ly);
        operationLayout = findViewById(R.id.friend_item_operation_layout);

        subscribeText = (TextView) findViewById(R.id.friend_item_subscript_tx);
        subscribeText.setOnClickListener(this);

        portraitImage = (ImageView) findViewById(R.id.frient_item_portrait_img);
        userNameText = (TextView) findViewById(R.id.friend_item_user_name_tx);

        portraitImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);

        videoNameText = (TextView) findViewById(R.id.friend_item_video_name);
        danmuImage = (ImageView) findViewById(R.id.friend_item_danmu_img);

        danmuImage.setOnClickListener(this);

        likeCountText = (TextView) findViewById(R.id.friend_item_like_tx);
        likeImage = (ImageView) findViewById(R.id.friend_item_like_img);
        commentCountText = (TextView) findViewById(R.id.friend_item_comment_tx);
        saveImage = (ImageView) findViewById(R.id.friend_save_tab_item);
        shareImage = (ImageView) findViewById(R.id.friend_item_share_img);

        likeLayout = findViewById(R.id.friend_item_like_linear);
        commentLayout = findViewById(R.id.friend_item_comment_linear);
        downloadLayout = findViewById(R.id.friend_item_down_linear);
        shareLayout = findViewById(R.id.friend_item_share_linear);

        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        commentAddText = findViewById(R.id.friend_item_comment_add_tx);
        commentLine = findViewById(R.id.friend_item_comment_line);

        commentAddText.setOnClickListener(this);
        commentLine.setOnClickListener(this);

        // The DataRequest uses this view as its cooperation object, so it reads the URI and
        // parameters from here and hands responses to dealWithData. Load-more is turned off
        // because only the first page is ever requested.
        danmuController = new DataRequest(this);
        danmuController.setNeedLoadMore(false);
        requestParams = new HashMap<>();
        commentScrollController = (AutoScrollViewController) findViewById(R.id
                .friends_auto_scroll_comment_ctr);
        hideTitleTask = new HideTitleTask();
    }

    @Override
    public void onContentClick(View view) {
        if (view.getId() == R.id.friend_video_area_layout) {
            // Taps are ignored when not playing. Hiding cancels the pending timer, and showing
            // schedules a hide after 2000 ms.
            if (isPlaying) {
                if (getHandler() != null) {
                    getHandler().removeCallbacks(hideTitleTask);
                }

                if (videoNameText.getVisibility() == View.VISIBLE) {
                    videoNameText.setVisibility(View.GONE);
                } else {
                    videoNameText.setVisibility(View.VISIBLE);
                    if (getHandler() != null) {
                        getHandler().removeCallbacks(hideTitleTask);
                        getHandler().postDelayed(hideTitleTask, 2000);
                    }
                }
            }
        } else if (view.getId() == R.id.friend_item_comment_tx ||
                view.getId() == R.id.friend_item_comment_linear) {
            // Clears any comment action left pending by an earlier login prompt before opening the
            // comment list for this video.
            pendingComment = false;
            Bundle bundle = new Bundle();
            bundle.putString("comment_video_id", videoInfo.getVideoId());
            bundle.putString("comment_content_id", videoInfo.getContentId());
            bundle.putInt("comment_source", 24);
            MineBaseActivity.startWithBundleAndType(getContext(), bundle, 13);
            StatisticsManager.getInstance().reportSourceEvent("friend_click_comment", 24);
        } else if (view.getId() == R.id.frient_item_portrait_img || view.getId() ==
                R.id.friend_item_user_name_tx) {
            dispatchCardEvent(CardEvent.ShowUserInfo);
            StatisticsManager.getInstance().reportSourceEvent("friend_click_user", 24);
        } else if (view.getId() == R.id.friend_save_tab_item || view.getId() == R.id
                .friend_item_down_linear) {
            if (videoInfo != null) {
                onDownloadClicked();
            }
            StatisticsManager.getInstance().reportSourceEvent("friend_click_download", 24);
        } else if (view.getId() == R.id.friend_item_share_img || view.getId() == R.id
                .friend_item_share_linear) {
            if (cardDataItem != null && cardDataItem.getVideo() != null) {
                KgPlaySquareCardViewImpl.showShareDialog((Activity) getContext(),
                        cardDataItem.getVideo(), null, 5);
            }
            StatisticsManager.getInstance().reportSourceEvent("friend_click_share", 24);
        } else if (view.getId() == R.id.friend_item_like_tx || view.getId() ==
                R.id.friend_item_like_linear) {
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                toggleLike();
            }
        } else if (view.getId() == R.id.friend_item_subscript_tx) {
            // A logged-out user is sent to login and the tap is remembered in pendingSubscribe. If
            // the context is not an Activity, the else branch runs instead and the request goes
            // out as if logged in.
            if (!UserSession.getInstance().isLoggedIn() && getContext() != null
                    && getContext() instanceof Activity) {
                LoginHelper.startLogin((Activity) getContext());
                pendingSubscribe = true;
            } else {
                if (PlayerExtrasBusiness.isNetworkAvailable()) {
                    requestSubscribe();
                }
                StatisticsManager.getInstance().reportSourceEvent("friend_click_subscribe", 24);
            }
        } else if (view.getId() == R.id.friend_item_danmu_img) {
            // CLOSE_DANMU is a static flag on FriendsFragment, so this toggles the overlay for
            // every card, not just this one. Turning it on fetches if nothing is cached, resumes
            // if the scroller still holds a list, and otherwise feeds it the cached list.
            FriendsFragment.CLOSE_DANMU = !FriendsFragment.CLOSE_DANMU;
            danmuImage.setSelected(FriendsFragment.CLOSE_DANMU);
            if (FriendsFragment.CLOSE_DANMU) {
                commentScrollController.stopScroll();
            } else {
                if (((CardItem) cardDataItem).getComments() == null) {
                    danmuController.reset();
                    danmuController.loadFirstPage();
                } else {
                    if (commentScrollController.hasCommentList()) {
                        commentScrollController.startScroll();
                    } else {
                        showComments(((CardItem) cardDataItem).getComments());
                    }
                }
            }
            // CHANGE_VOLUME is dispatched whether the overlay was turned on or off.
            dispatchCardEvent(CardEvent.CHANGE_VOLUME);

            StatisticsManager.getInstance().reportSourceEvent("friend_click_danmu", 24);
        } else if (view.getId() == R.id.friend_item_comment_add_tx || view.getId()
                == R.id.friend_item_comment_line) {
            // Same login flow as the follow button, but the pending action is an add-comment
            // event.
            if (!UserSession.getInstance().isLoggedIn() && getContext() != null
                    && getContext() instanceof Activity) {
                LoginHelper.startLogin((Activity) getContext());
                pendingComment = true;
            } else {
                dispatchCardEvent(CardEvent.COMMENT_ADD);
                StatisticsManager.getInstance().reportSourceEvent("friend_click_comment_input", 24);
            }
        }
    }

    @Override
    protected void renderCardData(CardItem data) {
        // A login started for a previous item must not follow the new item's author, so
        // pendingSubscribe is dropped when a different item is bound. Re-rendering the same item
        // keeps it. pendingComment is not touched here.
        if (data != boundItem) {
            pendingSubscribe = false;
        }
        boundItem = data;
        Moment moment = data.getVideo();
        videoInfo = moment.getVideo();

        if (!TextUtils.isEmpty(videoInfo.getTitle())) {
            videoNameText.setText(videoInfo.getTitle());
        }

        // Counts that are empty or exactly "0" hide their labels. Other text is shown as given,
        // without parsing.
        if (!TextUtils.isEmpty(videoInfo.getCommentNum()) && !TextUtils.equals("0", videoInfo.getCommentNum())) {
            commentCountText.setText(videoInfo.getCommentNum());
            commentCountText.setVisibility(View.VISIBLE);
        } else {
            commentCountText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(videoInfo.getUpNum()) && !TextUtils.equals("0", videoInfo.getUpNum())) {
            likeCountText.setText(videoInfo.getUpNum());
            likeCountText.setVisibility(View.VISIBLE);
        } else {
            likeCountText.setVisibility(View.GONE);
        }

        if (moment.getRelation() != null && moment.getRelation().getUpdown() == 1) {
            likeImage.setImageResource(R.drawable.kg_like_spark_active_image_s);
        } else {
            likeImage.setImageResource(R.drawable.kg_like_spark_inactive_image_s);
        }
        setSubscribeFollowState(moment.getRelation() != null && moment.getRelation().isFollow());

        User user = moment.getUser();
        if (user != null) {
            userNameText.setText(user.getNickName());
            // Prefers the 120 px icon from the icon set and falls back to the single icon field
            // when the set is missing.
            if (user.getUserIcons() != null) {
                ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), portraitImage,
                        ImageOptions.getAvatarOptions());
            } else {
                ImageLoader.getInstance().displayImage(user.getUserIcon(), portraitImage,
                        ImageOptions.getAvatarOptions());
            }
        }

        ImageLoader.getInstance().displayImage(videoInfo.getLogo(), coverImage,
                ImageOptions.getCoverOptions());
        danmuImage.setSelected(FriendsFragment.CLOSE_DANMU);

        // Refreshes the save icon from the video's play status after everything else is bound.
        inflateLayout();
    }

    @Override
    public int dealWithData(String data) {
        // Keeps only cards that carry a comment. Those comments are shown and cached on the card
        // item, so getItemContainer reuses them later. An empty result caches nothing, which means
        // the next play fetches again. The return value is 1 in every case.
        CommentListResult result = CardParser.parseCommentListDefault(data);
        List<CardItem> beans = result != null ? result.getCards() : null;
        if (beans != null && !beans.isEmpty()) {
            List<CommentBean> commentBeanList = new ArrayList<CommentBean>();
            for (CardItem commentCard : beans) {
                if (commentCard.getComment() != null) {
                    commentBeanList.add(commentCard.getComment());
                }
            }
            showComments(commentBeanList);
            ((CardItem) cardDataItem).setComments(commentBeanList);
        }
        return 1;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Always asks for the first 20 comments, newest first, for the bound video. The map is
        // shared across calls, so only these keys are ever present.
        Map<String, String> params = requestParams;
        params.put("videoId", videoInfo.getVideoId());
        params.put("contentId", videoInfo.getContentId());
        params.put("source", "1");
        params.put("page", "1");
        params.put("size", "20");
        params.put("sort", "latest");
        return params;
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.COMMENT_LIST_URL;
    }

    @Override
    public String getRequestCid() {
        return null;
    }

    /**
     * Marks the comment as the user's own, creates the cached list if needed, then appends the
     * comment to both the cache and the live scroller before raising the count.
     */
    public void addComment(CommentBean commentBean) {
        commentBean.setSelfComment(true);
        if (((CardItem) cardDataItem).getComments() == null) {
            ((CardItem) cardDataItem).setComments(new ArrayList<CommentBean>());
        }
        ((CardItem) cardDataItem).getComments().add(commentBean);
        if (commentScrollController != null) {
            commentScrollController.addComment(commentBean);
        }
        incrementCommentCount();
    }

    /**
     * Play status 0 hides the save button. Status 1 shows it unselected, and any other value shows
     * it selected.
     */
    public void inflateLayout() {
        if (videoInfo != null) {
            int isSave = PlayerExtrasBusiness.getPlayStatusFromInfo(videoInfo);
            saveImage.setSelected(isSave != 1);
            saveImage.setVisibility(isSave == 0 ? View
                    .GONE : View.VISIBLE);
        }
    }

    public void onRequestEnd() {

    }

    public void onRequestStart() {

    }

    /**
     * Scales only the user info, action row and comment-entry views; the video area keeps its
     * size.
     */
    public void setScaleView(float scale) {
        userInfoLayout.setScaleX(scale);
        userInfoLayout.setScaleY(scale);

        operationLayout.setScaleX(scale);
        operationLayout.setScaleY(scale);

        commentAddText.setScaleX(scale);
        commentAddText.setScaleY(scale);

        commentLine.setScaleX(scale);
        commentLine.setScaleY(scale);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_friend_video_item_ly;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration here is paired with unregistration in onDetachedFromWindow, so only
        // attached cards receive login events.
        EventBus.getDefault().register(this);

        // Makes the video area a square whose side is the shorter screen side minus the padding on
        // both edges. For example, 1080 and 24 give 1032 by 1032.
        int width = ScreenSize.getMinSide() - (int)(itemPadding * 2);
        ViewGroup.LayoutParams params = videoAreaLayout.getLayoutParams();
        params.width = width;
        params.height = width;
        videoAreaLayout.setLayoutParams(params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        // Replays whatever the user tapped before logging in, and clears each flag first so each
        // action runs once. The follow request still depends on the network being available.
        if (event == UserLoginEvent.USER_LOGIN) {
            if (pendingSubscribe) {
                pendingSubscribe = false;
                if (PlayerExtrasBusiness.isNetworkAvailable()) {
                    requestSubscribe();
                }
                StatisticsManager.getInstance().reportSourceEvent("friend_click_subscribe", 24);
            }
            if (pendingComment) {
                pendingComment = false;
                dispatchCardEvent(CardEvent.COMMENT_ADD);
                StatisticsManager.getInstance().reportSourceEvent("friend_click_comment_input", 24);
            }
        }
    }

    /**
     * The followed state is selected with no icon and the "already subscribed" text. Not followed
     * shows the add-user icon on the left with the subscribe text.
     */
    public void setSubscribeFollowState(boolean followed) {
        subscribeText.setSelected(followed);
        if (followed) {
            subscribeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            subscribeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                    .getDrawable(getContext(), R
                            .mipmap.kg_add_user_follow), null, null, null);
        }
        subscribeText.setText(followed ? R.string.play_list_subscribe_already : R
                .string.play_list_subscribe);
    }
}

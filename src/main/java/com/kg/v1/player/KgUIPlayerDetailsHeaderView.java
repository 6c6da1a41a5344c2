/*
 * Renders the header shown with a short-video playback page: title with an expandable summary, a
 * play count, up and down vote counts, the uploader with a follow button, a download button and an
 * optional ad slot. bindData copies a Moment and a VideoModel into the views; clicks then change
 * that same Moment's Relation and VideoInfo at once and send Volley requests. Follow results come
 * back through FollowResponseListener into onFollowResult, which keeps or reverts the change. The
 * child views are looked up in onFinishInflate, so the view must be inflated from a layout before
 * bindData, setAdData or any click runs. EventBus registration follows window attachment, so
 * onUserLogin only receives posts while the view is attached.
 */
package com.kg.v1.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.events.PlayCountEvent;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.Relation;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AppHelper;
import com.kg.v1.ad.view.KgPlayAdViewImpl;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.Tips;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.ImageOptions;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 短视频播放详情、广告界面
 */
public class KgUIPlayerDetailsHeaderView extends FrameLayout implements Tips.TipCallback, View.OnClickListener {
    private final String logTag = "UIPlayerDetailsHeaderView";
    private ImageView expandImg, portraitImg;
    private TextView movieNameTx, describeTx, oppositionTx, supportTx, userNameTx, subscribeTx, watchCountTx, downloadTx;
    private Tips tips;
    /**
     * Moment last accepted by bindData; vote and follow handlers change its Relation and VideoInfo
     * directly, so other holders of this object see the new counts.
     */
    private Moment cardData;
    /**
     * Set together with cardData in bindData; the vote handlers, the download branch and
     * bindAdView read it without a null check, so they expect a valid bindData call first.
     */
    private VideoModel videoModel;
    /**
     * Set when the follow button starts the login flow; onUserLogin clears it and runs the follow,
     * so a login finishing later does the follow at most once per request.
     */
    private boolean pendingFollowLogin = false;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within 200 ms of
     * it.
     */
    private long lastClickTime;
    /**
     * Ad currently bound; AdCloseListener and releaseAd set it back to null.
     */
    private AdInfo adData;
    private LinearLayout adLayout;
    private KgPlayAdViewImpl adView;
    /**
     * Receives numeric commands: 7 when the tips view asks for a retry, 8 when the ad's hide
     * animation ends. Each use checks for null, so leaving it unset is allowed.
     */
    private PlayerCommandCallback callback;

    public KgUIPlayerDetailsHeaderView(Context context) {
        this(context, null);
    }

    public KgUIPlayerDetailsHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KgUIPlayerDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sends a vote change without waiting: the request has no listeners, so its result is ignored.
     * Null or empty contentId and recType are sent as "". A VideoUpDownEvent with the same op and
     * ref is posted at once, before any reply.
     */
    public static void reportVideoOp(int op, String videoId, String contentId, int ref, String recType) {
        String op_url = ApiUrls.VIDEO_UP_DOWN;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("videoId", videoId);
        params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
        params.put("op", String.valueOf(op));
        params.put("recType", TextUtils.isEmpty(recType) ? "" : recType);
        com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(op_url, params, null, null);
        RequestManager.getInstance().getRequestQueue().add(request);
        VideoUpDownEvent upevent = new VideoUpDownEvent(videoId, op, ref);
        EventBus.getDefault().post(upevent);
    }

    /**
     * Shared handler for follow replies. The button and relation were already flipped by
     * toggleFollow, so success only confirms them and announces the change. Failure sets both back
     * to !follow, the state before the tap.
     */
    private void onFollowResult(User user, boolean follow, String result) {
        Logger2.debug("PlaySquareCardViewImpl", "result = " + result);
        Context context = getContext();
        if (CardParser.isSuccess(result)) {
            String msg;
            int type;
            if (follow) {
                msg = getResources().getString(R.string.kg_tips_follow_someone, user.getNickName());
                type = 1;
            } else {
                msg = getResources().getString(R.string.kg_tips_unfollow);
                type = 2;
            }
            ToastManager.getInstance().show(context, msg);
            UpdateFollow fe = new UpdateFollow(type, user.getUserId());
            // Marks the event as coming from this view; onUpdateFollow skips source 5, so this
            // view does not apply its own broadcast a second time.
            fe.source = 5;
            EventBus.getDefault().post(fe);

            setFollowed(follow);

            if (cardData != null) {
                cardData.getRelation().setFollow(follow);
            }
        } else {
            if (follow) {
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_follow_error));
            } else {
                ToastManager.getInstance().show(context, getResources().getString(R.string.kg_tips_unfollow_error));
            }
            setFollowed(!follow);
            if (cardData != null) {
                cardData.getRelation().setFollow(!follow);
            }
        }
    }

    /**
     * Selected state, leading icon and text follow the follow flag: followed shows the "already"
     * text with no icon, not followed shows the add-user icon and the subscribe text.
     */
    private void updateFollowView(boolean follow) {
        subscribeTx.setSelected(follow);
        if (follow) {
            subscribeTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            subscribeTx.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.mipmap.kg_add_user_follow), null, null, null);
        }
        subscribeTx.setText(follow ? R.string.play_list_subscribe_already : R.string.play_list_subscribe);
    }

    /**
     * Runs once from onFinishInflate and caches every child view this class uses. The tips view
     * starts hidden and the summary starts collapsed, so the expand toggle in onClick begins from
     * GONE.
     */
    private void initViews() {
        tips = (Tips) findViewById(R.id.head_view_tips);
        tips.setStyle(true);
        tips.setTipCallback(this);
        tips.showTip(Tips.TipType.HideTip);
        movieNameTx = (TextView) findViewById(R.id.movie_name_tx);
        watchCountTx = (TextView) findViewById(R.id.movie_name_watch_count_tx);
        describeTx = (TextView) findViewById(R.id.movie_describe_tx);
        expandImg = (ImageView) findViewById(R.id.movie_info_expand_img);
        portraitImg = (ImageView) findViewById(R.id.user_info_portrait_img);
        userNameTx = (TextView) findViewById(R.id.user_info_name_tx);
        subscribeTx = (TextView) findViewById(R.id.user_info_subscribe_tx_ly);
        oppositionTx = (TextView) findViewById(R.id.opposition_tx);
        supportTx = (TextView) findViewById(R.id.support_tx);
        downloadTx = (TextView) findViewById(R.id.details_download_txt);
        adLayout = (LinearLayout) findViewById(R.id.head_view_play_ad_layout);

        downloadTx.setOnClickListener(this);
        oppositionTx.setOnClickListener(this);
        supportTx.setOnClickListener(this);
        expandImg.setOnClickListener(this);
        movieNameTx.setOnClickListener(this);
        findViewById(R.id.user_info_area).setOnClickListener(this);
        subscribeTx.setOnClickListener(this);

        describeTx.setVisibility(View.GONE);
    }

    /**
     * Used as the ad view's callback: once the ad finishes hiding, it sends command 8, empties and
     * hides the ad container and forgets adData, so a later bindAdView starts from an empty slot.
     */
    private class AdCloseListener implements KgPlayAdViewImpl.PlayAdCallback {
        @Override
        public void onHideAnimationEnd() {
            if (null != callback) {
                callback.simpleCommand(8);
            }
            adLayout.removeAllViews();
            adLayout.setVisibility(GONE);
            adData = null;
        }
    }

    /**
     * Toggles a down vote. Updown 0 means no vote, 1 up and 2 down. Example: downNum "12" with
     * updown 2 becomes "11", updown 0, op -2. With updown 1 and upNum "5", down rises by one, up
     * drops to "4", updown becomes 2, and only op 2 is sent.
     */
    private void onOppositionClicked() {
        if (cardData == null || cardData.getVideo() == null || cardData.getRelation() == null) {
            return;
        }
        VideoInfo videoInfo = cardData.getVideo();
        Relation relation = cardData.getRelation();

        if (relation.getUpdown() == 2) {
            oppositionTx.setSelected(false);
            String downNum = videoInfo.getDownNum();
            // A count that does not parse as an int is left as it was, and no error is shown.
            try {
                downNum = String.valueOf(Integer.parseInt(downNum) - 1);
            } catch (Exception e) {
            }
            videoInfo.setDownNum(downNum);
            oppositionTx.setText(downNum);
            relation.setUpdown(0);

            // op -2 withdraws a down vote; recType falls back to "" when the model has no tag.
            reportVideoOp(-2, videoInfo.getVideoId(), videoInfo.getContentId(), 1, videoModel.getTag() == null ? "" : videoModel.getTag());
            StatisticsManager.getInstance().reportVideoUpDown(false, "2", "-2", videoInfo.getVideoId(), videoInfo.getExtraB(), videoInfo.getExtraA(), videoInfo.getPosition());
        } else {
            oppositionTx.setSelected(true);
            String downNum = videoInfo.getDownNum();
            try {
                downNum = String.valueOf(Integer.parseInt(downNum) + 1);
            } catch (Exception e) {
            }
            videoInfo.setDownNum(downNum);
            oppositionTx.setText(downNum);
            if (relation.getUpdown() == 1) {
                supportTx.setSelected(false);
                String upNum = videoInfo.getUpNum();
                try {
                    upNum = String.valueOf(Integer.parseInt(upNum) - 1);
                } catch (Exception e) {
                }
                videoInfo.setUpNum(upNum);
                supportTx.setText(upNum);
            }
            reportVideoOp(2, videoInfo.getVideoId(), videoInfo.getContentId(), 1, videoModel.getTag() == null ? "" : videoModel.getTag());
            relation.setUpdown(2);
            StatisticsManager.getInstance().reportVideoUpDown(false, "2", "2", videoInfo.getVideoId(), videoInfo.getExtraB(), videoInfo.getExtraA(), videoInfo.getPosition());
        }
    }

    /**
     * Mirror of onOppositionClicked for up votes: with updown 1 it withdraws (op -1, count minus
     * one). Otherwise it adds an up vote (op 1), and if a down vote was set it also lowers the
     * down count and clears its selected state.
     */
    private void onSupportClicked() {
        if (cardData == null || cardData.getVideo() == null || cardData.getRelation() == null) {
            return;
        }
        VideoInfo videoInfo = cardData.getVideo();
        Relation relation = cardData.getRelation();

        if (relation.getUpdown() == 1) {
            supportTx.setSelected(false);
            String upNum = videoInfo.getUpNum();
            try {
                upNum = String.valueOf(Integer.parseInt(upNum) - 1);
            } catch (Exception e) {
            }
            videoInfo.setUpNum(upNum);
            supportTx.setText(upNum);
            relation.setUpdown(0);

            reportVideoOp(-1, videoInfo.getVideoId(), videoInfo.getContentId(), 1, videoModel.getTag() == null ? "" : videoModel.getTag());
            StatisticsManager.getInstance().reportVideoUpDown(true, "2", "-1", videoInfo.getVideoId(), videoInfo.getExtraB(), videoInfo.getExtraA(), videoInfo.getPosition());
        } else {
            supportTx.setSelected(true);
            String upNum = videoInfo.getUpNum();
            try {
                upNum = String.valueOf(Integer.parseInt(upNum) + 1);
            } catch (Exception e) {
            }
            videoInfo.setUpNum(upNum);
            supportTx.setText(upNum);
            if (relation.getUpdown() == 2) {
                oppositionTx.setSelected(false);
                String downNum = videoInfo.getDownNum();
                try {
                    downNum = String.valueOf(Integer.parseInt(downNum) - 1);
                } catch (Exception e) {
                }
                videoInfo.setDownNum(downNum);
                oppositionTx.setText(downNum);
            }
            // Switching from a down vote to an up vote sends this single op 1, with no separate
            // -2.
            reportVideoOp(1, videoInfo.getVideoId(), videoInfo.getContentId(), 1, videoModel.getTag() == null ? "" : videoModel.getTag());
            relation.setUpdown(1);
            StatisticsManager.getInstance().reportVideoUpDown(true, "2", "1", videoInfo.getVideoId(), videoInfo.getExtraB(), videoInfo.getExtraA(), videoInfo.getPosition());
        }
    }

    /**
     * Does nothing until adData is set. The ad view is created once and reused, but it gets a new
     * close listener and fresh settings on each bind. The channel id comes from videoModel, so
     * bindData must have stored a model before an ad arrives.
     */
    private void bindAdView() {
        if (adData != null) {
            if (adView == null) {
                adView = new KgPlayAdViewImpl(this.getContext());
            }
            adView.setPlayVideoAdViewCallback(new AdCloseListener());
            adView.setActionFrom(2);
            adView.setChannelId(videoModel.getReferer());
            adLayout.setVisibility(View.VISIBLE);
            // Clears the container before adding so that a repeated bind does not add the same ad
            // view twice.
            adLayout.removeAllViews();
            adLayout.addView(adView.getView());
            adView.showWithAnimation(adData);
        }
    }

    /**
     * Registers for EventBus posts on attach, paired with unregister on detach, so a detached view
     * is not kept by the bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestRetry() {
        if (null != callback) {
            callback.simpleCommand(7);
        }
    }

    @Override
    public void onRequestJump() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Shows the loading tip; bindData replaces it with either the hidden state or the no-data tip.
     */
    public void showLoading() {
        tips.showTip(Tips.TipType.LoadingTip);
    }

    @Override
    public void onClick(View v) {
        // ignore clicks within 200 ms of the previous one
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The expand icon and the title both toggle the summary; bindData removes the title's
        // listener when there is no summary.
        if (v.getId() == R.id.movie_info_expand_img || v.getId() == R.id.movie_name_tx) {
            if (describeTx.getVisibility() == View.GONE) {
                describeTx.setVisibility(View.VISIBLE);
                expandImg.setImageResource(R.mipmap.kg_v1_detail_collapse);
            } else {
                describeTx.setVisibility(View.GONE);
                expandImg.setImageResource(R.mipmap.kg_v1_detail_expand);
            }
        } else if (v.getId() == R.id.user_info_area) {
            if (cardData == null)
                return;
            User user = cardData.getUser();
            // Opens the uploader's page in SimpleFragmentActivity, passing the user and whether
            // they are followed; a missing relation is passed as not followed.
            Intent intent = new Intent(getContext(), SimpleFragmentActivity.class);
            intent.putExtra("fragmentWho", 74502);
            intent.putExtra("paramsForUser", user);
            intent.putExtra("followSate", cardData.getRelation() != null && cardData.getRelation().isFollow());
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.user_info_subscribe_tx_ly) {
            // Logged-out users are sent to login only when the context is an Activity; in any
            // other case the follow is tried at once.
            if (!UserSession.getInstance().isLoggedIn() && (getContext() != null && getContext() instanceof Activity)) {
                LoginHelper.startLogin((Activity) getContext());
                pendingFollowLogin = true;
            } else {
                toggleFollow();
            }
        } else if (v.getId() == R.id.opposition_tx) {
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                onOppositionClicked();
            }
        } else if (v.getId() == R.id.support_tx) {
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                onSupportClicked();
            }
        } else if (v.getId() == R.id.details_download_txt) {
            // download
            if (cardData == null || cardData.getVideo() == null) {
                return;
            }
            // The download channel is the model tag when present, otherwise the card reason's
            // score, otherwise null.
            String channelId = null;
            if (videoModel.getTag() == null) {
                if (cardData.getReason() == null) {
                    channelId = null;
                } else {
                    channelId = cardData.getReason().getScore();
                }
            } else {
                channelId = videoModel.getTag();
            }
            // The context is cast to Activity here without a check. The done callback marks the
            // button selected and posts a VideoDownLoadEvent for the model key.
            DownloadHelper.startDownload((Activity) getContext(), 2, channelId, videoModel.getReferer(), videoModel.getProgress(), videoModel.getKey(), videoModel.getShareUrl(), videoModel.getSourceUrl(), videoModel.getCover(), videoModel.getPlayUrl(), new AppHelper.DoneCallback() {
                @Override
                public void onDone() {
                    downloadTx.setSelected(true);
                    VideoDownLoadEvent de = new VideoDownLoadEvent(videoModel.getKey(), true);
                    EventBus.getDefault().post(de);
                }
            });
        }
    }

    /**
     * Updates the UI and the relation before the request is sent, so the button responds at once.
     * The listener keeps the new state and User so onFollowResult can confirm or undo it. The
     * stats and PlaybackStats record the new state right away, whatever the reply turns out to be.
     */
    private void toggleFollow() {
        if (cardData != null && cardData.getRelation() != null && cardData.getUser() != null) {
            boolean before = cardData.getRelation().isFollow();
            boolean follow = !before;
            setFollowed(follow);
            cardData.getRelation().setFollow(follow);
            String api = follow ? ApiUrls.FOLLOW_USER : ApiUrls.UNFOLLOW_USER;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", cardData.getUser().getUserId());
            params.put("recType", videoModel == null || videoModel.getTag() == null ? "" : videoModel.getTag());
            FollowResponseListener brl = new FollowResponseListener(follow, cardData.getUser());
            com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(api, params, brl,
                    brl);
            // The tag groups follow requests so they can be cancelled together through Volley's
            // RequestQueue.cancelAll.
            request.setTag("PlaySquareCardViewImpl");
            RequestManager.getInstance().getRequestQueue().add(request);

            if (follow) {
                StatisticsManager.getInstance().reportFollowFromDetail(cardData.getUser().getUserId());
            } else {
                StatisticsManager.getInstance().reportUnfollowFromDetail(cardData.getUser().getUserId());
            }
            PlaybackStats.getInstance().setSubscribed(follow);
        }
    }

    /**
     * Finishes a follow that onClick put off for login. Other login event values, or a login with
     * no follow pending, are ignored.
     */
    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        if (event == UserLoginEvent.USER_LOGIN && pendingFollowLogin) {
            pendingFollowLogin = false;
            toggleFollow();
        }
    }

    @Override
    public void cmd(int event, Object... args) {
    }

    /**
     * Invalid data (null card, video or user) shows the no-data tip and keeps the previous
     * cardData and videoModel. Valid data replaces both and redraws every field.
     */
    public void bindData(Moment cardData, VideoModel videoModel) {
        if (cardData == null || cardData.getVideo() == null || cardData.getUser() == null) {
            tips.showTip(Tips.TipType.NoDataTip_VideoDetailHeader);
        } else {
            tips.showTip(Tips.TipType.HideTip);
            this.videoModel = videoModel;
            this.cardData = cardData;
            updateDownloadButton();

            // The collapse goes through onClick, so the 200 ms click guard applies and
            // lastClickTime is updated.
            if (describeTx.getVisibility() == View.VISIBLE) {
                expandImg.performClick();
            }
            VideoInfo video = cardData.getVideo();
            User user = cardData.getUser();
            movieNameTx.setText(video.getTitle());
            describeTx.setText(video.getSummary());

            if (TextUtils.isEmpty(video.getSummary())) {
                expandImg.setVisibility(GONE);
                movieNameTx.setOnClickListener(null);
            } else {
                expandImg.setVisibility(VISIBLE);
                movieNameTx.setOnClickListener(this);
            }

            // Counts of 10000 or more are shown in units of ten thousand, rounded: 25400 gives
            // 2.54, shown as 3, and 14999 gives 1.4999, shown as 1. Smaller counts show the raw
            // string. A count that does not parse shows the raw string and posts no
            // PlayCountEvent.
            String playCount;
            try {
                int playNum = Integer.parseInt(video.getPlayNum());
                EventBus.getDefault().post(new PlayCountEvent(videoModel.getKey(), playNum));
                if (playNum >= 10000) {
                    float fValue = (1.0f * playNum / 10000);
                    int playCountWan = (int) Math.round(fValue);
                    playCount = getContext().getString(R.string.watch_time_wan, playCountWan);
                } else {
                    playCount = getContext().getString(R.string.watch_time_count, video.getPlayNum());
                }
            } catch (Exception e) {
                playCount = getContext().getString(R.string.watch_time_count, video.getPlayNum());
            }
            watchCountTx.setText(playCount);
            oppositionTx.setText(video.getDownNum());
            supportTx.setText(video.getUpNum());
            Relation relation = cardData.getRelation();
            supportTx.setSelected(relation != null && relation.getUpdown() == 1);
            oppositionTx.setSelected(relation != null && relation.getUpdown() == 2);
            updateFollowView(cardData.getRelation() == null ? false : cardData.getRelation().isFollow());
            userNameTx.setText(user.getNickName());
            ImageLoader.getInstance().displayImage(user.getUserIcon(), portraitImg, ImageOptions.getUserIconOptions());
        }
    }

    /**
     * Stores the ad and shows it at once; passing null keeps any ad view that is already on
     * screen.
     */
    public void setAdData(AdInfo data) {
        this.adData = data;
        bindAdView();
    }

    /**
     * Applies a follow change from another source to this card when the user ids match; events
     * this view posted itself (source 5) are skipped.
     */
    void onUpdateFollow(UpdateFollow fe) {
        if (fe.source != 5 && !TextUtils.isEmpty(fe.uid) && cardData != null
                && cardData.getUser() != null
                && TextUtils.equals(cardData.getUser().getUserId(), fe.uid)) {
            setFollowed(fe.follow == 1 ? true : false);
            if (cardData != null)
                cardData.getRelation().setFollow(fe.follow == 1 ? true : false);
        }
    }

    /**
     * Brings the card's vote state up to date with a vote from elsewhere on the same video id. op
     * 1 and op 2 move the vote and adjust both counts like the click handlers. op -1 clears the
     * vote and lowers the up count. Any other op, including -2, changes nothing but still redraws
     * both counts and selections.
     */
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        if (cardData != null && cardData.getVideo() != null
                && TextUtils.equals(cardData.getVideo().getVideoId(), event.getVideoId())) {
            if (event.getOp() == 1) {
                VideoInfo videoInfo = cardData.getVideo();
                if (cardData.getRelation().getUpdown() == 2) {
                    String downNum = videoInfo.getDownNum();
                    try {
                        videoInfo.setDownNum(String.valueOf(Integer.parseInt(downNum) - 1));
                    } catch (Exception e) {
                    }
                }
                cardData.getRelation().setUpdown(1);
                String upNum = videoInfo.getUpNum();
                try {
                    videoInfo.setUpNum(String.valueOf(Integer.parseInt(upNum) + 1));
                } catch (Exception e) {
                }
            } else if (event.getOp() == 2 || event.getOp() == -1) {
                if (event.getOp() == 2) {
                    VideoInfo videoInfo = cardData.getVideo();
                    if (cardData.getRelation().getUpdown() == 1) {
                        String upNum = videoInfo.getUpNum();
                        try {
                            videoInfo.setUpNum(String.valueOf(Integer.parseInt(upNum) - 1));
                        } catch (Exception e) {
                        }
                    }
                    cardData.getRelation().setUpdown(2);
                    String downNum = videoInfo.getDownNum();
                    try {
                        videoInfo.setDownNum(String.valueOf(Integer.parseInt(downNum) + 1));
                    } catch (Exception e) {
                    }
                } else {
                    cardData.getRelation().setUpdown(0);
                    VideoInfo videoInfo = cardData.getVideo();
                    String upNum = videoInfo.getUpNum();
                    try {
                        videoInfo.setUpNum(String.valueOf(Integer.parseInt(upNum) - 1));
                    } catch (Exception e) {
                    }
                }
            }

            oppositionTx.setText(cardData.getVideo().getDownNum());
            supportTx.setText(cardData.getVideo().getUpNum());
            Relation relation = cardData.getRelation();
            supportTx.setSelected(relation != null && relation.getUpdown() == 1);
            oppositionTx.setSelected(relation != null && relation.getUpdown() == 2);
        }
    }

    /**
     * Volley success and error listener for a single follow request; an error is passed on to
     * onFollowResult with a null result.
     */
    private class FollowResponseListener implements Response.ErrorListener,
            Response.Listener<String> {
        private boolean follow;
        private User user;

        public FollowResponseListener(boolean follow, User user) {
            this.follow = follow;
            this.user = user;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
            onFollowResult(user, follow, null);
        }

        @Override
        public void onResponse(String arg0) {
            onFollowResult(user, follow, arg0);
        }
    }

    public void setFollowed(boolean isFollowed) {
        updateFollowView(isFollowed);
    }

    /**
     * Reads the video's status from PlayerExtrasBusiness: 0 hides the button, 1 shows it
     * unselected, any other value shows it selected. Does nothing before a model is bound.
     */
    public void updateDownloadButton() {
        if (videoModel != null) {
            int ret = PlayerExtrasBusiness.getVideoPlayStatus(videoModel);
            if (1 == ret) {
                downloadTx.setSelected(false);
            } else {
                downloadTx.setSelected(true);
            }
            downloadTx.setVisibility(ret == 0 ? GONE : VISIBLE);
        }
    }

    public void setDownloadSelected(boolean isSelected) {
        if (downloadTx != null) {
            downloadTx.setSelected(isSelected);
        }
    }

    /**
     * Forgets the ad and resets the ad view, but leaves the container's visibility and children as
     * they are.
     */
    public void releaseAd() {
        if (adData != null) {
            adData = null;
            if (adView != null) {
                adView.initView();
            }
        }
    }

    public void setCallback(PlayerCommandCallback callback) {
        this.callback = callback;
    }
}

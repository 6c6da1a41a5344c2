/*
 * Renders one video card in a feed: a cover image over a random colour, the title, counts, the
 * uploader, an optional in-card ad and an optional hot comment, plus a frame where an inline
 * player can be attached. initViews binds the views and registers this view as their click
 * listener, and renderCardData then fills them from the Moment in the CardItem. getItemContainer
 * switches the overlays for each playback state and returns the player frame. onContentClick turns
 * taps into card events, a share dialog or a like toggle, and invokeExtra lets the owner show or
 * hide the ad. The ad is shared state between these paths: it is stored on the Moment and in the
 * reused playAdView.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.toolbox.ServerValues;
import com.briledex.v1.global.AppContext;
import com.mirovex.v1.util.ScreenSize;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.CommentBean;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AppHelper;
import com.kg.ripple.RippleCompatDrawable;
import com.kg.ripple.RippleDecorView;
import com.kg.ripple.RippleHelper;
import com.kg.ripple.RippleOptions;
import com.kg.v1.ad.view.KgPlayAdViewImpl;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.index.base.PageAnimationHelper;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.KgUIPlayerDetailsHeaderView;
import com.kg.v1.share.ShareData;
import com.kg.v1.share.ShareDialog;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.view.CircleImageView;
import com.kg.v1.view.LoadingDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Every instance method except the static helpers reads the view fields without null checks, so
 * they rely on initViews having filled them.
 */
public class KgPlaySquareCardViewImpl extends AbsPlayerCardItemView {

    /**
     * Spinner drawn inside loadingImg; getItemContainer starts it for states 1 and 4 and stops it
     * for states 2, 3, 5 and 6.
     */
    protected LoadingDrawable loadingDrawable;
    protected ImageView previewImg;
    protected ImageView previewPlayImg;
    /**
     * Frame that getItemContainer hands back for the player; states 1 and 2 empty it first.
     */
    protected FrameLayout playerContainer;
    protected FrameLayout videoAreaContainer;
    protected RelativeLayout movieInfoLayout;
    protected TextView movieNameTx;
    protected ImageView loadingImg;
    protected TextView likeTx;
    private ImageView likeImg;
    protected TextView commentTx;
    protected ImageView commentImg;
    protected TextView reasonTx;
    protected CircleImageView userPortraitImg;
    protected TextView userNameTx;
    protected View paddingView;
    protected ImageView shareImg;
    protected TextView watchCountTx;
    protected View titleArea;
    /**
     * Holds the ad view; in state 8 its visibility also decides whether the portrait is shown.
     */
    protected LinearLayout playAdLayout;
    /**
     * Created on the first showPlayAd call and reused after that, so only one ad view exists per
     * card.
     */
    private KgPlayAdViewImpl playAdView;
    /**
     * Colour list read in renderCardData at a random index from 0 to 29 to paint the background
     * behind the cover.
     */
    protected TypedArray colorArray;
    protected ImageView hotspotImg;

    protected RelativeLayout movieBaseInfoLayout;
    /**
     * Row that shows the first comment; it is hidden unless renderCardData finds a usable one.
     */
    private RelativeLayout commentLayout;
    private TextView commentDetailTx;
    private TextView commentMoreTx;

    public KgPlaySquareCardViewImpl(Context context) {
        this(context, null);
    }

    public KgPlaySquareCardViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KgPlaySquareCardViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rewrites a JSON object as one "key = value" line per key, in the order the keys iterator
     * gives. For example, {"a":1,"b":"x"} becomes "a = 1\nb = x\n". Any exception, including a
     * parse failure, is printed and the input string is returned unchanged.
     */
    public static String formatJson(String json) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(json);

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append(key).append(" = ").append(jsonObject.get(key)).append("\n");
            }
            // The result is assigned only after the whole loop finishes, so a failure partway
            // through still returns the original text and not a partial listing.
            json = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies the Moment's video fields into a ShareData, reports the share click, then shows a
     * ShareDialog unless AppHelper.interceptShare takes over. The Moment must have a non-null
     * video, because it is dereferenced without checks; the callers in this class check this
     * first.
     */
    public static void showShareDialog(Activity activity, Moment moment, ImageView myView, int shareFrom){
        ShareData shareData = new ShareData();
        shareData.videoId = moment.getVideo().getVideoId();
        shareData.contentId = moment.getVideo().getContentId();
        shareData.title = moment.getVideo().getTitle();
        shareData.imageUrl = moment.getVideo().getLogo();
        shareData.description = moment.getVideo().getSummary();
        shareData.shareType = 0;

        // An updown of 1 marks the video as liked and 2 as disliked. Any other value, or a missing
        // relation, leaves liked, downed and favorite all false.
        if(moment.getRelation() != null){
            shareData.liked = moment.getRelation().getUpdown() == 1;
            shareData.downed = moment.getRelation().getUpdown() == 2;
            shareData.favorite = moment.getRelation().isFavorite();
        }else {
            shareData.liked = false;
            shareData.downed = false;
            shareData.favorite = false;
        }
        shareData.statisticsInfo = moment.getStatisticsInfo() == null ? null : moment.getStatisticsInfo().getJsonData();

        shareData.videoSource = moment.getVideo().getVideoSource();
        shareData.source = moment.getVideo().getPosition();
        shareData.duration = moment.getVideo().getDuration();
        // shareUrl is set only when a non-empty URL exists; otherwise it keeps whatever ShareData
        // starts with.
        if(moment.getVideo().getShareInfo() != null && !TextUtils.isEmpty(moment.getVideo().getShareInfo().getUrl())){
            shareData.shareUrl = moment.getVideo().getShareInfo().getUrl();
        }
        shareData.shareTitle = moment.getVideo().getTitle();
        shareData.shareVideoId = moment.getVideo().getVideoId();
        shareData.impressionId = moment.getVideo().getExtraA();
        shareData.channelId = moment.getVideo().getExtraB();
        shareData.source = moment.getVideo().getPosition();

        shareData.showDownload = TextUtils.equals(moment.getVideo().getDownload(), "1");
        // Position 1 turns on the anchor view, which later hands myView to the dialog as its
        // dislike view.
        if(moment.getVideo().getPosition() == 1){
            shareData.useAnchorView = true;
        }
        // Both counts are parsed in one try, so if upNum fails to parse, downCount is skipped too.
        // For example, up "12" and down "x" gives likeCount 12 while downCount keeps its default;
        // the exception is swallowed.
        try {
            shareData.likeCount = Integer.valueOf(moment.getVideo().getUpNum());
            shareData.downCount = Integer.valueOf(moment.getVideo().getDownNum());
        } catch (Exception e) {
        }

        shareData.shareFrom = shareFrom;
        // The click is reported before the intercept check, so it is counted even when no dialog
        // follows.
        StatisticsManager.getInstance().reportShareClickShareBtn(shareData, moment.getStatisticsInfo() == null ? "" : moment.getStatisticsInfo().getJsonData());

        if(AppHelper.interceptShare(activity,shareData)){
            return;
        }

        // Building or showing the dialog can throw; the error is printed and the share silently
        // does nothing.
        try {
            ShareDialog shareDialog = new ShareDialog(activity, shareData);
            if(shareData.useAnchorView){
                shareDialog.setVideoDislikeView(myView);
            }
           shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the card's overlays for a playback state and returns the view the player should use.
     * When caching is disabled, only states 7 and 8 change the portrait and the method returns
     * null. Otherwise states 1 to 6 set the cover, spinner, title, count, portrait and play icon,
     * and the player frame is returned. With index card style 2, the portrait's visibility is
     * never changed here.
     */
    @Override
    public ViewGroup getItemContainer(int cardState) {
        ViewGroup container = null;
        // In this branch container stays null, so the caller gets no frame to attach into.
        if(PlayerExtrasBusiness.isCacheDisabled()){
            switch (cardState) {
                case 7:
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.GONE);
                    }

                    break;
                case 8:
                    // State 8 hides the portrait while the ad layout is visible and shows it
                    // otherwise.
                    if(AppContext.getIndexCardStyle() != 2) {
                        if (playAdLayout.getVisibility() == View.VISIBLE) {
                            userPortraitImg.setVisibility(View.GONE);
                        } else {
                            userPortraitImg.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (cardState) {
                // States 1 and 4 show the cover with a running spinner and the title, and hide the
                // watch count and play icon. The title-area background is not touched here.
                case 1:
                case 4:
                    previewImg.setVisibility(VISIBLE);
                    if (loadingDrawable != null) {
                        loadingDrawable.start();
                    }

                    loadingImg.setVisibility(VISIBLE);
                    movieNameTx.setVisibility(View.VISIBLE);
                    watchCountTx.setVisibility(View.GONE);
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.GONE);
                    }
                    previewPlayImg.setVisibility(View.GONE);

                    break;
                // State 2 is the idle cover: the spinner stops, the play icon, title, count and
                // portrait show, and the title gets its gradient background.
                case 2:
                    previewImg.setVisibility(VISIBLE);
                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                    }
                    loadingImg.setVisibility(GONE);
                    movieNameTx.setVisibility(View.VISIBLE);
                    watchCountTx.setVisibility(View.VISIBLE);
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.VISIBLE);
                    }
                    previewPlayImg.setVisibility(View.VISIBLE);
                    titleArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.poly_v2_home_movie_name_bg));
                    break;
                // States 3 and 5 are identical: the cover and every overlay are hidden and the
                // title area becomes transparent.
                case 3:
                    previewImg.setVisibility(GONE);

                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                    }
                    loadingImg.setVisibility(GONE);
                    movieNameTx.setVisibility(View.GONE);
                    watchCountTx.setVisibility(View.GONE);
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.GONE);
                    }
                    previewPlayImg.setVisibility(View.GONE);
                    titleArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    break;
                case 5:
                    previewImg.setVisibility(GONE);
                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                    }
                    loadingImg.setVisibility(GONE);
                    movieNameTx.setVisibility(View.GONE);
                    watchCountTx.setVisibility(View.GONE);
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.GONE);
                    }
                    previewPlayImg.setVisibility(View.GONE);
                    titleArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    break;
                // State 6 hides the cover, spinner, portrait and play icon but keeps the title and
                // watch count on the gradient background.
                case 6:
                    previewImg.setVisibility(GONE);
                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                    }
                    loadingImg.setVisibility(GONE);
                    movieNameTx.setVisibility(View.VISIBLE);
                    watchCountTx.setVisibility(View.VISIBLE);
                    if(AppContext.getIndexCardStyle() != 2) {
                        userPortraitImg.setVisibility(View.GONE);
                    }
                    previewPlayImg.setVisibility(View.GONE);
                    titleArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.poly_v2_home_movie_name_bg));
                    break;
                default:
                    break;
            }

            // States 3 to 6 return the frame with its children left in place.
            if (1 == cardState || 2 == cardState) {
                // clear the player views left in the container
                playerContainer.removeAllViews();
            }
            container = playerContainer;
        }

        return container;
    }

    /**
     * Every click first goes to PageAnimationHelper, and then the clicked view id picks the
     * action.
     */
    @Override
    public void onContentClick(View clickView) {
        PageAnimationHelper.onKgPlayerSquareClick();
        // The video area sends SquarePlay and the info area sends Play. Both are dropped, with
        // only a debug log, while the main click animation is still running.
        if (clickView.getId() == R.id.video_area_container) {
            if (PageAnimationHelper.isMainClickAnimationDone()) {
                CardEventItem cardEventItem = new CardEventItem(CardEvent.SquarePlay);
                cardEventItem.attachView(this);
                dispatchEvent(cardEventItem);
            } else {
                if (Logger2.isDebug()) {
                    Logger2.warn("playerControlLogic", "animation square onClick ignore");
                }
            }
        } else if (clickView.getId() == R.id.movie_info_layout) {
            if (PageAnimationHelper.isMainClickAnimationDone()) {
                CardEventItem cardEventItem = new CardEventItem(CardEvent.Play);
                cardEventItem.attachView(this);
                dispatchEvent(cardEventItem);
            } else {
                if (Logger2.isDebug()) {
                    Logger2.warn("playerControlLogic", "animation square onClick ignore");
                }
            }

            // The blank-area click is reported even when the Play event above was dropped.
            if(cardDataItem != null && cardDataItem.getVideo() != null && cardDataItem.getVideo().getVideo() != null){
                StatisticsManager.getInstance().reportBlankAreaClickPlay(cardDataItem.getVideo().getVideo());
            }

        } else if (clickView.getId() == R.id.user_info_portrait_img || clickView.getId() == R.id.user_info_name_tx) {
            // The portrait and the name both open user info; the click is reported only when the
            // Moment has a video.
            dispatchCardEvent(CardEvent.ShowUserInfo);

            Moment moment = cardDataItem.getVideo();
            if(moment != null && moment.getVideo() != null){
                StatisticsManager.getInstance().reportPgcAreaClick(moment.getStatisticsInfo() == null ? "" : moment.getStatisticsInfo().getJsonData());
            }

        } else if (clickView.getId() == R.id.movie_share_img) {
            // Auto-play is cancelled before the dialog is shown. The context is cast to Activity,
            // so this card must live in an Activity context; share source 1 is passed.
            dispatchCardEvent(CardEvent.CANCEL_AUTO_PLAY);
            Moment moment = cardDataItem.getVideo();
            if(moment != null && moment.getVideo() != null){
                showShareDialog((Activity) (getContext()), moment, shareImg, 1);
            }
        } else if (clickView.getId() == R.id.movie_comment_img || clickView.getId() == R.id.movie_comment_tx
                || clickView.getId() == R.id.video_comment_layout) {
            // The comment icon, count and hot-comment row send the same Play event as the info
            // area, tagged with jump type 1, and they skip the animation check.
            CardEventItem cardEventItem = new CardEventItem(CardEvent.Play);
            cardEventItem.setJumpType(1);
            cardEventItem.attachView(this);
            dispatchEvent(cardEventItem);

            Moment moment = cardDataItem.getVideo();
            if(moment != null && moment.getVideo() != null){
                if(moment.getVideo() != null) {
                    StatisticsManager.getInstance().reportCommentClick(moment.getVideo(),
                            moment.getStatisticsInfo() == null ? "" : moment.getStatisticsInfo().getJsonData(), true);
                }
            }
        } else if (clickView.getId() == R.id.movie_like_img || clickView.getId() == R.id.movie_like_tx) {
            // Without a network the like tap is ignored with no feedback.
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                toggleLike();
            }
        }
    }

    /**
     * Code 1 with an AdInfo as the first extra shows the ad and code 2 hides it. Other codes and
     * wrong extras are ignored, and the result is null in every case.
     */
    @Override
    public Object invokeExtra(int invokeCode, Object... extras) {
        switch (invokeCode) {
            case 1:
                if(extras != null && extras.length >=1 && extras[0] instanceof AdInfo){
                    showPlayAd((AdInfo) extras[0]);
                }
                break;
            case 2:
                hidePlayAdView();
                break;
        }
        return null;
    }

    /**
     * Looks up every child view, makes this view the click listener for the tappable ones and sets
     * up the spinner. Except in simple mode, it also queues the ripple setup.
     */
    @Override
    protected void initViews() {
        colorArray = getResources().obtainTypedArray(R.array.color_array);
        previewImg = (ImageView) findViewById(R.id.player_ui_preview_img);
        previewPlayImg = (ImageView) findViewById(R.id.player_ui_preview_play_img);
        playerContainer = (FrameLayout) findViewById(R.id.player_container);
        movieNameTx = (TextView) findViewById(R.id.movie_name_tx);

        hotspotImg = (ImageView) findViewById(R.id.movie_hotspot_img);
        watchCountTx = (TextView) findViewById(R.id.movie_watch_count_tx);
        reasonTx = (TextView) findViewById(R.id.movie_reason_tx);

        likeTx = (TextView) findViewById(R.id.movie_like_tx);
        likeImg = (ImageView) findViewById(R.id.movie_like_img);

        likeImg.setOnClickListener(this);
        likeTx.setOnClickListener(this);

        commentImg = (ImageView) findViewById(R.id.movie_comment_img);
        commentTx = (TextView) findViewById(R.id.movie_comment_tx);

        shareImg = (ImageView) findViewById(R.id.movie_share_img);
        userNameTx = (TextView) findViewById(R.id.user_info_name_tx);
        userPortraitImg = (CircleImageView) findViewById(R.id.user_info_portrait_img);

        titleArea = findViewById(R.id.movie_title_area);
        paddingView = findViewById(R.id.movie_padding_view);

        // Configures the spinner as a white arc on a transparent background, without an arrow,
        // trimmed from 0 to 0.5 and fully opaque.
        loadingImg = (ImageView) findViewById(R.id.player_ui_loading_pb);
        loadingDrawable = new LoadingDrawable(getContext(), loadingImg);
        loadingDrawable.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadingDrawable.setColorSchemeColors(new int[]{getResources().getColor(R.color.white)});
        loadingDrawable.updateSizes(0);
        loadingDrawable.setArrowScale(1f);
        loadingDrawable.setStartEndTrim(0f, 0.5f);
        loadingDrawable.showArrow(false);
        loadingDrawable.setAlpha(255);

        loadingImg.setImageDrawable(loadingDrawable);

        videoAreaContainer = (FrameLayout) findViewById(R.id.video_area_container);

        videoAreaContainer.setOnClickListener(this);

        movieBaseInfoLayout = (RelativeLayout) findViewById(R.id.movie_base_info_layout);
        movieInfoLayout = (RelativeLayout) findViewById(R.id.movie_info_layout);
        movieInfoLayout.setOnClickListener(this);
        playAdLayout = (LinearLayout) findViewById(R.id.play_ad_layout);

        commentLayout = (RelativeLayout) findViewById(R.id.video_comment_layout);
        commentDetailTx = (TextView) findViewById(R.id.video_comment_detail);
        commentMoreTx = (TextView) findViewById(R.id.video_comment_more);

        userPortraitImg.setOnClickListener(this);
        userNameTx.setOnClickListener(this);

        commentImg.setOnClickListener(this);
        commentTx.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        shareImg.setOnClickListener(this);

        // The ripple is applied later through post, not during initViews. onSizeChanged only finds
        // a RippleDecorView parent once this runnable has run.
        if(!AppHelper.isSimpleMode()){
            post(new Runnable() {
                @Override
                public void run() {
                    inflateLayout();
                }
            });
        }
    }

    /**
     * Stores the ad on the Moment, reuses or creates the ad view, and gives it a new hide
     * callback, the current tab and, when there is a video, its channel id. The layout's children
     * are then replaced with the ad view, which animates in. A null ad changes nothing.
     */
    private void showPlayAd(AdInfo adInfo) {
        if (Logger2.isDebug()) {
            Logger2.debug("KgPlaySquareCardViewImpl", "showPlayAdVie w movieName : " + cardDataItem.getVideo().getVideo().getTitle() + " ,playVideoAd :" + adInfo);
        }
        if (adInfo != null) {
            // Keeping the ad on the Moment is what lets renderCardData bring it back when the card
            // is bound again.
            cardDataItem.getVideo().setAd(adInfo);
            if(playAdView == null) {
                playAdView = new KgPlayAdViewImpl(getContext());
            }
            playAdView.setPlayVideoAdViewCallback(new HideAnimationCallback());
            playAdView.setActionFrom(cardDataItem.getCurrentTab());
            if(cardDataItem.getVideo().getVideo() != null){
                playAdView.setChannelId(cardDataItem.getVideo().getVideo().getExtraB());
            }

            playAdLayout.setVisibility(VISIBLE);
            // The layout is emptied first because the reused ad view may already be its child, and
            // adding a view that has a parent throws.
            playAdLayout.removeAllViews();
            playAdLayout.addView(playAdView.getView());
            playAdView.showWithAnimation(adInfo);
        }
    }

    /**
     * Removes the ad from the Moment so later binds don't restore it, then resets the ad view. The
     * layout itself is left as it is here; HideAnimationCallback is what empties and hides it.
     */
    private void hidePlayAdView() {
        if(Logger2.isDebug()) {
            Logger2.debug("KgPlaySquareCardViewImpl", "hidePlayAdView movieName : " + cardDataItem.getVideo().getVideo().getTitle());
        }
        if(cardDataItem.getVideo() != null) {
            cardDataItem.getVideo().setAd((AdInfo) null);
        }
        if(playAdView != null) {
            playAdView.initView();
        }
    }

    /**
     * Flips the like state at once: it updates the stored counts, the text and the icon, then
     * reports the change. It does nothing when the Moment has no relation. For example, with upNum
     * "5" and no like, the count becomes "6", the icon becomes selected, updown becomes 1 and +1
     * is reported.
     */
    private void toggleLike() {
        Moment moment = cardDataItem.getVideo();

        int isLiked = 0;
        if (moment.getRelation() != null) {
            isLiked = moment.getRelation().getUpdown() == 1 ? 1 : 0;

            // If a count fails to parse, the exception is swallowed. The count and text stay as
            // they were, but the icon, the relation and the reports below still flip. A failure on
            // downNum comes after upNum has already been saved.
            try {
                int likeCount = Integer.parseInt(moment.getVideo().getUpNum());

                if (isLiked != 0) {
                    likeCount--;
                } else {
                    likeCount++;
                }
                // In text style, a count that drops to 0 or below blanks and disables the label.
                // For example, unliking at "1" gives 0, so the label shows "".
                if(AppHelper.isLikeTextStyle()){
                    if (likeCount <= 0) {
                        likeTx.setText("");
                        likeTx.setEnabled(false);
                    } else {
                        likeTx.setText(String.valueOf(likeCount));
                        likeTx.setEnabled(true);
                    }
                }
                moment.getVideo().setUpNum(String.valueOf(likeCount));

                // isLiked can only be 1 when updown is 1, so when updown is 2 the inner check
                // always passes. Liking a disliked video therefore also lowers downNum, for
                // example from "3" to "2".
                if (moment.getRelation().getUpdown() == 2) {
                    int downCount = Integer.parseInt(moment.getVideo().getDownNum());
                    if (isLiked == 0) {
                        downCount--;
                    }
                    moment.getVideo().setDownNum(String.valueOf(downCount));
                }
            } catch (Exception e) {
            }

            if (isLiked == 0) {
                if(AppHelper.isLikeTextStyle()){
                    likeTx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_btn_like_s, 0, 0, 0);
                }else {
                    likeImg.setSelected(true);
                }
            } else {
                if(AppHelper.isLikeTextStyle()){
                    likeTx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_btn_like_middle_n, 0, 0, 0);
                }else {
                    likeImg.setSelected(false);
                }
            }
            // The new state is 1 when the video was not liked, otherwise 0. A disliked video (2)
            // becomes liked, and unliking returns to neutral 0.
            moment.getRelation().setUpdown(isLiked == 0 ? 1 : 0);
            // -1 is reported for an unlike and +1 for a like, along with the video ids and the
            // statistics JSON, or "" when there is none.
            KgUIPlayerDetailsHeaderView.reportVideoOp(
                    isLiked != 0 ? -1 : 1,
                    moment.getVideo().getVideoId(), moment.getVideo().getContentId(), 2,
                    moment.getStatisticsInfo() != null ? moment.getStatisticsInfo().getJsonData() : "");

            StatisticsManager.getInstance().reportVideoUpDown(true, "3", String.valueOf(isLiked != 0 ? -1 : 1),
                    moment.getVideo().getVideoId(), moment.getVideo().getExtraB(), moment.getVideo().getExtraA(), moment.getVideo().getPosition());
        }
    }

    /**
     * Called by the ad view when its hide animation ends. It empties and hides the ad layout, then
     * tells the list with CLOSE_PLAY_AD_FROM_LIST. As an inner class it reaches this card's fields
     * directly.
     */
    private class HideAnimationCallback implements KgPlayAdViewImpl.PlayAdCallback {
        @Override
        public void onHideAnimationEnd() {
            if(Logger2.isDebug()) {
                Logger2.debug("KgPlaySquareCardViewImpl", "onHideAnimationEnd");
            }

            playAdLayout.removeAllViews();
            playAdLayout.setVisibility(GONE);

            dispatchCardEvent(CardEvent.CLOSE_PLAY_AD_FROM_LIST);
        }
    }

    /**
     * Greys the text up to and including the first colon and leaves the rest in the TextView's own
     * colour. For example, in "Tom :  nice" the colon is at index 4, so "Tom :" is grey. With no
     * colon the span is empty. Null or empty content leaves the previous text in place.
     */
    private void setLabelText(TextView labelTx, String content) {
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
            int length = content.indexOf(":") + 1;
            spanBuilder.setSpan(span, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            labelTx.setText(spanBuilder);
        }
    }

    /**
     * Fills the card from the item's Moment: cover, background, ad, title, hotspot mark, counts,
     * watch line, debug info, uploader, like state and hot comment. The Moment, its video and its
     * user are dereferenced without null checks.
     */
    @Override
    protected void renderCardData(CardItem item) {
        // The default image goes in before the async load, so a reused card does not keep showing
        // the previous cover until the new one arrives.
        previewImg.setImageResource(R.drawable.poly_v2_square_play_default_new);

        Moment KgVideoItem = item.getVideo();
        VideoInfo videoInfo = KgVideoItem.getVideo();

        // A new random colour from 0 to 29 is picked on every bind, so the same video can get a
        // different background each time.
        videoAreaContainer.setBackgroundColor(colorArray.getColor(new Random().nextInt(30), 0));
        ImageLoader.getInstance().displayImage(videoInfo.getLogo(), previewImg, ImageOptions.getVideoCoverOptions());

        AdInfo playAd = KgVideoItem.getAd();
        if(Logger2.isDebug()) {
            Logger2.debug("KgPlaySquareCardViewImpl", "movieName : " + KgVideoItem.getVideo().getTitle()
                    + " ,playVideoAd :" + playAd
                    + " ,kgVideoItem = " + KgVideoItem);
        }
        // An ad is shown only when it has an id. A zero-height layout gets the full animated
        // showPlayAd; otherwise the existing ad view is rebound without animation. A missing ad or
        // one without an id hides the layout.
        if(playAd != null && playAd.hasAdId()){
            playAdLayout.setVisibility(VISIBLE);

            if(Logger2.isDebug()) {
                Logger2.debug("KgPlaySquareCardViewImpl", "adViewLayout.getHeight() : " + playAdLayout.getHeight());
            }
            if(playAdLayout.getHeight() == 0){
                //当前显示的view高度为0，需要重新加载广告数据
                if(Logger2.isDebug()) {
                    Logger2.debug("KgPlaySquareCardViewImpl", "显示广告view 高度为0，重新加载广告");
                }
                showPlayAd(playAd);
            } else {
                //当前显示的view的高度大于0，只需要绑定数据
                if(Logger2.isDebug()) {
                    Logger2.debug("KgPlaySquareCardViewImpl", "adViewLayout.getChildCount() = " + playAdLayout.getChildCount());
                }
                // If this instance never created an ad view, the layout keeps its height but
                // nothing is rebound.
                if(playAdView != null) {
                    playAdView.showWithoutAnimation(playAd);
                }
            }

        }else {
            playAdLayout.setVisibility(GONE);
        }

        movieNameTx.setText(videoInfo.getTitle());

        if(TextUtils.equals("1", videoInfo.getHotSpot())){
            hotspotImg.setVisibility(VISIBLE);
        }else {
            hotspotImg.setVisibility(GONE);
        }

        String comment;
        // An empty comment count or "0" blanks and disables the label; other values go through
        // NumberFormatUtil.
        if (!TextUtils.isEmpty(videoInfo.getCommentNum()) && !TextUtils.equals("0", videoInfo.getCommentNum())) {
            comment = NumberFormatUtil.formatCount(getContext(), videoInfo.getCommentNum());
            commentTx.setText(comment);
            commentTx.setEnabled(true);
        } else {
            commentTx.setText("");
            commentTx.setEnabled(false);
        }

        // The like count is shown as its raw string, unlike the comment count.
        if (!TextUtils.isEmpty(videoInfo.getUpNum()) && !TextUtils.equals("0", videoInfo.getUpNum())) {
            String likeCount = videoInfo.getUpNum();
            likeTx.setText(likeCount);
            likeTx.setEnabled(true);
        } else {
            likeTx.setText("");
            likeTx.setEnabled(false);
        }

        // Ready-made watch text from the Moment wins. Otherwise the play count is formatted here,
        // and two spaces and the duration are appended.
        if (!TextUtils.isEmpty(KgVideoItem.getWatchCountText())) {
            watchCountTx.setText(KgVideoItem.getWatchCountText());
        } else {
            String watchTimeCount;
            try {
                int count = Integer.parseInt(videoInfo.getPlayNum());
                // For 10000 or more the count is shown in units of 10000, rounded: "25000" becomes
                // 2.5, which rounds to 3. Smaller or unparseable values are passed as the raw
                // string.
                if (count >= 10000) {
                    count = Math.round(1.0f * count / 10000);
                    watchTimeCount = getContext().getString(R.string.watch_time_wan, count);
                } else {
                    watchTimeCount = getContext().getString(R.string.watch_time_count, videoInfo.getPlayNum());
                }
            } catch (Exception e) {
                watchTimeCount = getContext().getString(R.string.watch_time_count, videoInfo.getPlayNum());
            }
            watchTimeCount = watchTimeCount + "  " + videoInfo.getDuration();
            watchCountTx.setText(watchTimeCount);
        }
        // In debug mode the reason label lists the user id, the uid and every statistics key;
        // otherwise it is hidden.
        if (DebugConfig.isDebugMode()) {
            StringBuilder builder = new StringBuilder();
            builder.append("userId = ").append(TextUtils.isEmpty(AppContext.userId) ? "" : AppContext.userId).append("\n");
            builder.append("uid = ").append(ServerValues.getInstance().get("uid", "")).append("\n");
            if (KgVideoItem.getStatisticsInfo() != null) {
                String reason = formatJson(KgVideoItem.getStatisticsInfo().getJsonData());
                builder.append(reason);
            }
            reasonTx.setText(builder.toString());
            reasonTx.setVisibility(VISIBLE);
        } else {
            reasonTx.setVisibility(GONE);
        }

        User user = KgVideoItem.getUser();
        userNameTx.setText(user.getNickName());
        // The 120-pixel icon is used when the user's icon set exists, with the single icon URL as
        // the fallback.
        if (user.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), userPortraitImg, ImageOptions.getAvatarOptions());
        } else {
            ImageLoader.getInstance().displayImage(user.getUserIcon(), userPortraitImg, ImageOptions.getAvatarOptions());
        }
        // The like image is selected only for updown 1. A disliked video (2) shows as not liked.
        if (KgVideoItem.getRelation() != null) {
            if (KgVideoItem.getRelation().getUpdown() == 1) {
                likeImg.setSelected(true);
            } else {
                likeImg.setSelected(false);
            }
        } else {
            likeImg.setSelected(false);
        }
        if (AppHelper.isLikeTextStyle()) {
            boolean liked = KgVideoItem.getRelation() != null && KgVideoItem.getRelation().getUpdown() == 1;
            likeTx.setCompoundDrawablesWithIntrinsicBounds(liked ? R.mipmap.common_btn_like_s : R.mipmap.common_btn_like_middle_n, 0, 0, 0);
        }

        // The hot comment is shown only on KgSquarePlay cards outside simple mode with a non-empty
        // list. Only the first entry is used.
        if(item.getCardType() == CardType.KgSquarePlay
                && !AppHelper.isSimpleMode() && KgVideoItem.getComments() != null && !KgVideoItem.getComments().isEmpty()) {
            List<?> comments = KgVideoItem.getComments();
            CommentBean hotComment;
            try {
                // If the first entry is not a CommentBean, the cast throws, the row is hidden and
                // the method returns. This is the last step, so nothing else is skipped.
                hotComment = (CommentBean) comments.get(0);
            } catch (Exception e) {
                commentLayout.setVisibility(GONE);
                return;
            }
            if(TextUtils.isEmpty(hotComment.getContent())) {
                commentLayout.setVisibility(GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                if (TextUtils.isEmpty(hotComment.getNickName())) {
                    builder.append(getContext().getString(R.string.kg_default_nickname));
                } else {
                    builder.append(hotComment.getNickName());
                }
                // This builds "name :  content" so setLabelText greys the name. A nickname that
                // itself contains a colon ends the grey part early: "a:b" greys only "a:".
                builder.append(" :  ").append(hotComment.getContent());
                setLabelText(commentDetailTx, builder.toString());

                // The "more" label uses the raw comment count string, not the formatted one used
                // for the comment label.
                commentMoreTx.setText(getContext().getString(R.string.kg_square_comment_more, videoInfo.getCommentNum()));

                commentLayout.setVisibility(VISIBLE);
            }
        } else {
            commentLayout.setVisibility(GONE);
        }
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.kg_v1_card_item_player_square_view;
    }

    /**
     * Sets the video area and the player frame to a 16:9 height based on the screen's shorter
     * side. For 720 this is 720/16*9 = 405, plus 0.5 is 405.5, which rounds up to 406. For 1080 it
     * is 607.5 + 0.5 = 608.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        View container = findViewById(R.id.video_area_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = (int) Math.ceil(ScreenSize.getMinSide() * 1f / 16 * 9 + 0.5f);
        container.setLayoutParams(params);

        View playerContainer = findViewById(R.id.player_container);
        params = playerContainer.getLayoutParams();
        params.height = (int) Math.ceil(ScreenSize.getMinSide() * 1f / 16 * 9 + 0.5f);
        playerContainer.setLayoutParams(params);
    }

    /**
     * Wraps the base info layout with a ripple that fades and does not scale, runs for 220 ms and
     * has delayed clicks on. onSizeChanged then sizes its drawable.
     */
    protected void inflateLayout() {
        RippleOptions options = new RippleOptions();
        options.setRippleEnabled(true);
        options.setScaleEnabled(false);
        options.setDuration(220);
        options.setFadeEnabled(true);
        options.setDelayClick(true);
        RippleHelper.apply(movieBaseInfoLayout, options);
    }

    /**
     * Sizes the ripple drawable to the info layout's measured width and height and caps it at the
     * longer side. For example, 1080x200 gives a max size of 1080. Before inflateLayout has run,
     * the parent is not a RippleDecorView and nothing happens.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!AppHelper.isSimpleMode() && movieBaseInfoLayout != null && movieBaseInfoLayout.getParent() instanceof RippleDecorView){
            int squareSize = Math.max(movieBaseInfoLayout.getMeasuredWidth(), movieBaseInfoLayout.getMeasuredHeight());
            RippleCompatDrawable drawable = ((RippleDecorView) movieBaseInfoLayout.getParent()).getDrawable();
            drawable.setMeasure(movieBaseInfoLayout.getMeasuredWidth(), movieBaseInfoLayout.getMeasuredHeight());
            drawable.setMaxSize(squareSize);
        }
    }

}

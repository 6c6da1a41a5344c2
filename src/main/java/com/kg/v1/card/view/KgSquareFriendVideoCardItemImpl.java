/*
 * Renders a friend's video as a square feed card with a title, cover, like and comment counts and
 * a save button, and lets the host player place video into it. The player calls getItemContainer
 * with a status code. That call clears the video container on codes 1 and 2, records in isPlaying
 * whether playback is running, and drives the title bar. onContentClick then reads isPlaying to
 * decide whether a tap on the video area toggles that bar or dispatches a FriendPlayInFeed event.
 * renderCardData fills videoItem, which the comment and save clicks read. initViews creates
 * hideTitleTask, which the title timers post and cancel.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.util.ScreenSize;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.friend.FriendVideoCardItemBg;
import com.kg.v1.friend.FriendVideoViewContainer;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.player.KgUIPlayerDetailsHeaderView;
import com.kg.v1.statistics.StatisticsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.ImageOptions;

public class KgSquareFriendVideoCardItemImpl extends AbsPlayerCardItemView implements View.OnClickListener{

    /**
     * Holds the player's video view; getItemContainer empties it before returning it for statuses
     * 1 and 2.
     */
    private FrameLayout videoAreaContainer;
    private FriendVideoViewContainer guideVideoArea;
    private ImageView coverImage;
    private ImageView playImage;
    private TextView nameText;
    /**
     * Padding in pixels, since getDimension converts; twice this value is subtracted from the
     * screen's shorter side to size the square areas.
     */
    private float itemPadding;
    private FriendVideoCardItemBg videoBgArea;

    private RelativeLayout titleArea;
    private TextView likeText;
    private TextView commentText;
    private ImageView saveImage;
    private ImageView shareImage;

    /**
     * Set by renderCardData; the comment and save handlers and inflateLayout read it, so they rely
     * on a prior render.
     */
    private VideoInfo videoItem;

    /**
     * True after statuses 1 and 5, false after 2 and any other code; it decides what a tap on the
     * video area does.
     */
    private boolean isPlaying;

    private HideTitleTask hideTitleTask;

    /**
     * Posted on the view's Handler to hide the title bar; every post is preceded by
     * removeCallbacks, so at most one hide is queued.
     */
    private class HideTitleTask implements Runnable {
        @Override
        public void run() {
            titleArea.setVisibility(View.GONE);
        }
    }

    public KgSquareFriendVideoCardItemImpl(Context context) {
        super(context);
    }

    public KgSquareFriendVideoCardItemImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 点赞
     */
    private void toggleLike() {
        // Flips the like state. updown 1 means liked, so a liked video loses one up vote and any
        // other state gains one: with upNum "5" and updown 0 the text becomes 6 and updown becomes
        // 1. Without relation data nothing changes.
        final Moment video = cardDataItem.getVideo();
        if (video.getRelation() == null) {
            return;
        }

        boolean isUp = video.getRelation().getUpdown() == 1;
        try {
            // A non-numeric up or down count throws here; the catch skips only the count updates,
            // so the icon, the stored state and both reports still go ahead.
            int upCount = Integer.parseInt(video.getVideo().getUpNum());
            if (isUp) {
                upCount--;
            } else {
                upCount++;
            }
            // A count that falls to 0 or below shows as empty text rather than 0, matching the
            // blank that renderCardData shows for "0".
            if (upCount <= 0) {
                likeText.setText("");
            } else {
                likeText.setText(String.valueOf(upCount));
            }
            // 更新数据
            video.getVideo().setUpNum(String.valueOf(upCount));

            // The old updown 2 is read before it is overwritten below; liking from that state
            // lowers the stored down count by one, so "3" becomes "2".
            if (video.getRelation().getUpdown() == 2) {
                int downCount = Integer.parseInt(video.getVideo().getDownNum());
                //反踩changed
                if (!isUp) {
                    downCount--;
                }
                video.getVideo().setDownNum(String.valueOf(downCount));
            }
        } catch (Exception e) {
        }

        if (!isUp) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kg_like_spark_active_image_s, 0, 0, 0);
        } else {
            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kg_like_spark_inactive_image_s, 0, 0, 0);
        }
        // 更新交互数据
        video.getRelation().setUpdown(isUp ? 0 : 1);

        // Both reports receive -1 for removing a like and 1 for adding one.
        int upOrDown = isUp ? -1 : 1;
        String reason = video.getReason() == null ? "" : video.getReason().getScore();
        KgUIPlayerDetailsHeaderView.reportVideoOp(upOrDown, video.getVideo().getVideoId(), video.getVideo().getContentId(), 4, reason);
        StatisticsManager.getInstance().reportVideoUpDown(true, "3", String.valueOf(upOrDown), video.getVideo().getVideoId(), video.getVideo().getExtraB(), video.getVideo().getExtraA(), video.getVideo().getPosition());
    }


    private void openDetail() {
        final Moment video = cardDataItem.getVideo();
        if (video == null || video.getVideo() == null) {
            return;
        }
        // Marks the save button selected before the download starts; the context cast means the
        // card must be hosted in an Activity.
        saveImage.setSelected(true);
        VideoInfo videoInfo = video.getVideo();
        String reason = video.getReason() == null ? null : video.getReason().getScore();
        DownloadHelper.startDownload((Activity) getContext(), 25, reason, videoInfo.getExtraB(), videoInfo.getPosition(), videoInfo.getVideoId(), videoInfo.getContentId(), videoInfo.getLogo(), videoInfo.getTitle(),videoInfo.getDuration(),null);
    }

    @Override
    public ViewGroup getItemContainer(int playStatus) {
        Logger2.debug("KgSquareFriendVideoCardItemImpl","play 2: " + playStatus);

        // Only codes 1 and 2 clear the container; other codes return it with its current children.
        if (1 == playStatus || 2 == playStatus) {
            videoAreaContainer.removeAllViews();
        }
        switch (playStatus) {
            case 1:
                isPlaying = true;
                nameText.setVisibility(VISIBLE);
                break;
            case 2:
                isPlaying = false;
                titleArea.setVisibility(View.VISIBLE);
                // getHandler() is null while the view is detached, and then no timer is touched.
                if (null != getHandler()) {
                    getHandler().removeCallbacks(hideTitleTask);
                }
                break;
            case 5:
                isPlaying = true;
                // Restarts the 3000 ms auto-hide only if the bar is showing; removing first keeps
                // a single pending hide and pushes it back by the full delay.
                if (titleArea.getVisibility() == View.VISIBLE) {
                    if (null != getHandler()) {
                        getHandler().removeCallbacks(hideTitleTask);
                        getHandler().postDelayed(hideTitleTask, 3000);
                    }
                }
                break;
            default:
                isPlaying = false;
                break;
        }
        return videoAreaContainer;
    }

    @Override
    public Object invokeExtra(int type, Object... args) {
        return null;
    }

    @Override
    protected void initViews() {
        videoBgArea = (FriendVideoCardItemBg) findViewById(R.id.friend_item_bg_video_area);
        videoBgArea.setOnClickListener(this);
        guideVideoArea = (FriendVideoViewContainer) findViewById(R.id.friend_item_guide_video_area);
        videoAreaContainer = (FrameLayout) findViewById(R.id.friend_item_video_area_container);
        itemPadding = getContext().getResources().getDimension(R.dimen.kg_friend_video_item_padding);
        coverImage = (ImageView) findViewById(R.id.friend_item_video_cover_img);
        playImage = (ImageView) findViewById(R.id.player_ui_preview_play_img);

        //朋友feed卡title
        nameText = (TextView) findViewById(R.id.friend_item_video_name);
        titleArea = (RelativeLayout) findViewById(R.id.movie_title_area);
        titleArea.setOnClickListener(this);
        likeText = (TextView) findViewById(R.id.friend_item_like_tx);
        likeText.setOnClickListener(this);
        commentText = (TextView) findViewById(R.id.friend_item_comment_tx);
        commentText.setOnClickListener(this);
        saveImage = (ImageView) findViewById(R.id.friend_save_tab_item);
        shareImage = (ImageView) findViewById(R.id.friend_item_share_img);
        saveImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        hideTitleTask = new HideTitleTask();
    }

    @Override
    public void onContentClick(View view) {
        if (view.getId() == R.id.friend_item_bg_video_area) {
            // While playing, a tap toggles the title bar: hiding it cancels the timer, and showing
            // it starts a fresh 3000 ms hide. While not playing, a FriendPlayInFeed event carrying
            // this view is dispatched.
            if (isPlaying) {
                //播放时
                if (null != getHandler()) {
                    getHandler().removeCallbacks(hideTitleTask);
                }
                if (titleArea.getVisibility() == VISIBLE) {
                    titleArea.setVisibility(GONE);
                } else {
                    titleArea.setVisibility(VISIBLE);
                    if (null != getHandler()) {
                        getHandler().removeCallbacks(hideTitleTask);
                        getHandler().postDelayed(hideTitleTask, 3000);
                    }
                }
            } else {
                //未播放时
                CardEventItem event = new CardEventItem(CardEvent.FriendPlayInFeed);
                event.attachView(this);
                dispatchEvent(event);
            }
        }else if (view.getId() == R.id.friend_item_comment_tx) {
            //朋友评论
            Bundle bundle = new Bundle();
            bundle.putString("comment_video_id", videoItem.getVideoId());
            bundle.putString("comment_content_id", videoItem.getContentId());
            bundle.putInt("comment_source", 25);
            MineBaseActivity.startWithBundleAndType(getContext(), bundle, 13);
            StatisticsManager.getInstance().cacheSourceEvent("friend_click_comment", 25);
        }  else if (view.getId() == R.id.friend_save_tab_item) {
            // 收藏&缓存
            if (videoItem != null) {
                openDetail();
            }
            StatisticsManager.getInstance().cacheSourceEvent("friend_click_download", 25);
        } else if (view.getId() == R.id.friend_item_share_img) {
            //分享
            if (cardDataItem != null && cardDataItem.getVideo() != null) {
                KgPlaySquareCardViewImpl.showShareDialog((Activity)getContext(), cardDataItem.getVideo(), null, 5);
            }
            StatisticsManager.getInstance().cacheSourceEvent("friend_click_share", 25);
        } else if (view.getId() == R.id.friend_item_like_tx) {
            //点赞
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                toggleLike();
            }
        }
    }

    @Override
    protected void renderCardData(CardItem item) {
        final Moment moment = item.getVideo();
        // The item's moment must be non-null here; its VideoInfo is kept for the click handlers
        // and inflateLayout.
        videoItem = moment.getVideo();

        // An empty title leaves nameText as it was.
        if (!TextUtils.isEmpty(videoItem.getTitle())) {
            nameText.setText(videoItem.getTitle());
        }

        if (moment.getRelation() != null && moment.getRelation().getUpdown() == 1) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kg_like_spark_active_image_s, 0, 0, 0);
        } else {
            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kg_like_spark_inactive_image_s, 0, 0, 0);
        }

        //设置背景和引导视图的尺寸
        int rectSize = ScreenSize.getMinSide() - (int)(itemPadding * 2.0F);
        videoBgArea.setSize(rectSize, rectSize);
        guideVideoArea.setSize(rectSize, rectSize);

        //设置评论点赞数
        if (!TextUtils.isEmpty(videoItem.getCommentNum()) && !(TextUtils.equals("0", videoItem.getCommentNum()))) {
            commentText.setText(videoItem.getCommentNum());
        } else {
            commentText.setText("");
        }
        if (!TextUtils.isEmpty(videoItem.getUpNum()) && !(TextUtils.equals("0", videoItem.getUpNum()))) {
            likeText.setText(videoItem.getUpNum());
        } else {
            likeText.setText("");
        }

        ImageLoader.getInstance().displayImage(videoItem.getLogo(), coverImage, ImageOptions.getFriendCoverOptions());

        //判断收藏按钮显示状态（是否需隐藏）
        inflateLayout();

    }


    /**
     * 刷新收藏按钮状态
     */
    public void inflateLayout() {
        // Maps the play status to the save button: 0 hides it, 1 shows it unselected, and any
        // other value shows it selected.
        if (videoItem != null) {
            int status = PlayerExtrasBusiness.getPlayStatusFromInfo(videoItem);
            //收藏按钮展示
            saveImage.setSelected(1 != status);
            saveImage.setVisibility(0 == status ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 展示引导
     */
    public void showGuide() {
        guideVideoArea.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏引导
     */
    public void hideGuide() {
        guideVideoArea.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_square_friend_video_item_ly;
    }

}

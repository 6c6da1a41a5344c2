/*
 * Turns card clicks into actions. onCardEvent drops any event that arrives within 200 ms of the
 * last accepted one, then routes it by its CardEvent to a protected hook. Of the hooks, only
 * onPlay and openUserInfo do work here; the rest are empty so subclasses override the ones their
 * screen needs. Play goes through the static createVideoModel family, which copies a Moment or an
 * ad into a VideoModel and can hand it straight to the player. The activity field is the state the
 * hooks share, used to start the player and to launch the profile screen.
 */
package com.kg.v1.card;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.Reason;
import com.mirovex.v1.model.Relation;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.lanmeza.video.ad.entity.AdEntity;
import com.lanmeza.video.ad.entity.AdType;
import com.briledex.v1.log.Logger2;

import video.perfection.com.commonbusiness.card.CardData;
import video.perfection.com.commonbusiness.card.CardEventListener;
import video.perfection.com.commonbusiness.card.CardPresenter;

/**
 * 简单的事件处理
 */
public class CardEventHandler implements CardEventListener {
    /**
     * Host activity used to start the player and the profile screen. When a Moment is given,
     * createVideoModelFull builds nothing for a null activity.
     */
    protected Activity activity;
    /**
     * Time of the last accepted event. It is shared by every event kind, so a Play tap 150 ms
     * after a Follow tap is dropped.
     */
    private long lastClickTime = 0;

    public CardEventHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * These three wrappers fix the friend-feed flag and the ad, then defer to createVideoModelFull
     * for the build and the return value.
     */
    public static VideoModel createVideoModel(Activity activity, boolean playAfterCreateModel, Moment item) {
        return createVideoModelFull(activity, playAfterCreateModel, false, item, null);
    }

    public static VideoModel createVideoModelWithAd(Activity activity, boolean playAfterCreateModel, Moment item, AdEntity adEntity) {
        return createVideoModelFull(activity, playAfterCreateModel, false, item, adEntity);
    }

    public static VideoModel createVideoModelWithFlag(Activity activity, boolean playAfterCreateModel, boolean isFriendFeed, Moment item) {
        return createVideoModelFull(activity, playAfterCreateModel, isFriendFeed, item, null);
    }

    // 立即播放时返回 null，否则返回创建的 VideoModel
    public static VideoModel createVideoModelFull(Activity activity, boolean playAfterCreateModel, boolean isFriendFeed, Moment item, AdEntity adEntity) {
        // Returns null when it starts playback, when the Moment lacks a video, id or activity,
        // when both item and ad are null, or when the ad is not a video; otherwise it returns the
        // built model. A non-null item always takes priority, so the adEntity is ignored whenever
        // a Moment is given.
        VideoModel model = null;
        if (item != null) {
            VideoInfo info = item.getVideo();
            Reason reason = item.getReason();
            Relation relation = item.getRelation();
            User user = item.getUser();
            // An empty video id produces no model, since that id becomes the model's key.
            if (info != null && activity != null && !TextUtils.isEmpty(info.getVideoId())) {
                // The flag only picks the video type; every field copied below is the same for
                // both.
                if (isFriendFeed) {
                    model = new VideoModel(VideoType.FriendVideo);
                } else {
                    model = new VideoModel(VideoType.OnlineVideo);
                }
                // Each VideoInfo getter feeds the setter on its own line even where the names
                // differ: getTitle goes to setCover, getDuration to setPlayUrl and getSummary to
                // setPoster. Change a pair only as a pair.
                model.setLocalPath(info.getUrl());
                model.setFileName(info.getUrl2());
                model.setKey(info.getVideoId());
                model.setShareUrl(info.getContentId());
                model.setPageUrl(info.getExtraA());
                model.setCover(info.getTitle());
                model.setSourceUrl(info.getLogo());
                model.setPlayUrl(info.getDuration());
                model.setPoster(info.getSummary());
                // A missing reason or user gives an empty tag or title rather than null.
                model.setTag(reason == null ? "" : reason.getScore());
                model.setTitle(user == null ? "" : user.getNickName());
                model.setSubtitle(info.getCateId());
                model.setReferer(info.getExtraB());
                // Only the exact string "1" gives 1; null or any other value gives 0.
                model.setHeight("1".equals(info.getDownload()) ? 1 : 0);
                model.setProgress(info.getPosition());
                // Without a relation, the autoplay, loop and live flags keep the model's defaults.
                // updown 1 sets autoplay, 2 sets loop, and any other value sets neither.
                if (relation != null) {
                    model.setAutoplay(relation.getUpdown() == 1);
                    model.setLoop(relation.getUpdown() == 2);
                    model.setLive(relation.isFavorite());
                }
                // Once the model is handed to the player it is not returned, so a caller asking
                // for immediate play gets null.
                if (playAfterCreateModel) {
                    PlayerExtrasBusiness.startPlayer(activity, model);
                    model = null;
                }
            }
        } else if (adEntity != null) {
            // The ad path builds a temporary VideoInfo so that the same getter-to-setter pairs
            // feed the model as in the Moment path.
            VideoInfo posad = new VideoInfo();
            posad.setUrl(adEntity.getUrl());
            // The ad URL also serves as the video id, and so as the model key.
            posad.setVideoId(posad.getUrl());
            posad.setLogo(adEntity.logo);
            posad.setTitle(adEntity.getTitle());
            posad.setSummary(adEntity.getTitle());
            // The fixed 1001 reaches the model unchanged through setProgress below.
            posad.setPosition(1001);

            // Non-video ads return null here even when playback was asked for, and nothing is
            // started.
            if (adEntity.type == AdType.VIDEO) {
                model = new VideoModel(VideoType.ADVideo);
            } else {
                return null;
            }
            model.setLocalPath(posad.getUrl());
            model.setSourceUrl(posad.getLogo());
            model.setKey(posad.getVideoId());
            // posad never had its content id, extra or duration set, so these setters receive
            // whatever a fresh VideoInfo holds.
            model.setShareUrl(posad.getContentId());
            model.setPageUrl(posad.getExtraA());
            model.setCover(posad.getTitle());
            model.setPlayUrl(posad.getDuration());
            model.setPoster(posad.getSummary());
            // reason and user are null here, so the tag and title always come out as empty
            // strings.
            Reason reason = null;
            model.setTag(reason == null ? "" : reason.getScore());
            User user = null;
            model.setTitle(user == null ? "" : user.getNickName());
            model.setProgress(posad.getPosition());
            if (playAfterCreateModel) {
                PlayerExtrasBusiness.startPlayer(activity, model);
                model = null;
            }
        }
        return model;
    }

    @Override
    public void onCardEvent(CardData data, CardPresenter presenter) {
        // Bridges the raw listener interface to the typed overload. Data of any other type throws
        // ClassCastException at the cast.
        onCardEvent((CardItem) data, (CardEventItem) presenter);
    }

    public void onCardEvent(CardItem item, CardEventItem event) {
        // The timestamp resets only for accepted events. Example: taps at 0, 150, 300, 450 and 600
        // ms accept 0, 300 and 600, because each rejected tap is measured from the last accepted
        // one.
        boolean skip = (System.currentTimeMillis() - lastClickTime < 200);
        if (skip) {
            // 过滤
            if (Logger2.isDebug()) {
                Logger2.warn("cardEvent", "ignore, because click too fast");
            }
        } else {
            lastClickTime = System.currentTimeMillis();
            // Events with no branch, such as EDIT_CARD, are accepted and reset the timer but do
            // nothing.
            CardEvent card = event.getEvent();
            if (CardEvent.SquarePlay == card) {
                onSquarePlay(item, event.getAttachedView());
            } else if (CardEvent.Play == card) {
                onPlay(item, event);
            } else if (CardEvent.FriendPlayInFeed == card) {
                onCardViewClick(item, event.getAttachedView());
            } else if (CardEvent.CANCEL_AUTO_PLAY == card) {
                onAutoPlayCancel();
            } else if (CardEvent.ShowUserInfo == card) {
                openUserInfo(item, event);
            } else if (CardEvent.BlockMore == card) {
                // The item's selected2 flag picks the hook: true calls onExpand and false calls
                // onCollapse.
                if (item.isSelected2()) {
                    onExpand();
                } else {
                    onCollapse();
                }
            } else if (CardEvent.COMMENT_DISPLAY_DETAILS == card) {
                onCommentDetails(item);
            } else if (CardEvent.COMMENT_DISPLAY_REPLY == card) {
                onCommentRepliesShown(item);
            } else if (CardEvent.COMMENT_REPLY == card) {
                onCommentReply(item, event);
            } else if (CardEvent.COMMENT_REPLY_REPLY == card) {
                onCommentReplyReply(item, event);
            } else if (CardEvent.COMMENT_SUPPORT == card || CardEvent.COMMENT_CANCEL_SUPPORT == card) {
                onCommentSupport(item);
            } else if (CardEvent.COMMENT_ADD == card) {
                onCommentAdd(item);
            } else if (CardEvent.SELECT_ITEM == card) {
                onSelectItem(item);
            } else if (CardEvent.UN_SELECT_ITEM == card) {
                onUnselectItem(item);
            } else if (CardEvent.CLICK_FOLLOW_USER == card) {
                onFollowUser(item);
            } else if (CardEvent.CLOSE_PLAY_AD_FROM_LIST == card) {
                onCloseAdFromList();
            } else if (CardEvent.CHANGE_VOLUME == card) {
                onVolumeChanged();
            }
        }
    }

    /**
     * Empty by default; a subclass overrides the hooks its screen handles.
     */
    protected void onCommentAdd(CardItem item) {
    }

    protected void onCommentSupport(CardItem item) {
    }

    protected void onCardViewClick(CardItem item, PositionedCardView cardView) {
    }

    protected void onCommentReplyReply(CardItem item, CardEventItem event) {
    }

    protected void onCommentRepliesShown(CardItem item) {
    }

    protected void onCommentDetails(CardItem item) {
    }

    protected void onCommentReply(CardItem item, CardEventItem event) {
    }

    protected void onAutoPlayCancel() {
    }

    protected void onPlay(CardItem item, CardEventItem event) {
        // A full Moment is preferred. Otherwise a bare VideoInfo is wrapped in a new Moment with
        // only its video set. The returned model is discarded because immediate play returns null.
        if (item.getVideo() != null) {
            createVideoModel(activity, true, item.getVideo());
        } else if (item.getVideoInfo() != null) {
            Moment videoItem = new Moment();
            videoItem.setVideo(item.getVideoInfo());
            createVideoModel(activity, true, videoItem);
        }
    }

    protected void onSquarePlay(CardItem item, PositionedCardView positionedCardView) {
    }

    protected void onCollapse() {
    }

    protected void onExpand() {
    }

    protected void onFollowUser(CardItem item) {
    }

    protected void onUnselectItem(CardItem item) {
    }

    protected void onSelectItem(CardItem item) {
    }

    protected void onCloseAdFromList() {
    }

    protected void onVolumeChanged() {
    }

    protected void openUserInfo(CardItem item, CardEventItem cardEventItem) {
        // Video cards read the user from their Moment and expect getVideo to be non-null. Card
        // types outside both branches, such as comments, open nothing.
        if (CardType.isSquarePlay(item.getCardType())
                || item.getCardType() == CardType.FriendVideoItem) {
            User user = item.getVideo().getUser();
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            // Both branches pass the same fragmentWho value and put the user under paramsForUser.
            // Only the user object and the follow flag differ.
            intent.putExtra("fragmentWho", 74502);
            intent.putExtra("paramsForUser", user);
            // The flag is true only when the video's relation reports a follow; a missing video or
            // relation gives false.
            intent.putExtra("followSate", item.getVideo() != null && item.getVideo().getRelation() != null && item.getVideo().getRelation().isFollow());
            activity.startActivity(intent);
        } else if (item.getCardType() == CardType.KgFollowUser
                || item.getCardType() == CardType.KgFollowUserList
                || item.getCardType() == CardType.KgRecommendUser
                || CardType.KgRecommendUser2 == item.getCardType()
                || item.getCardType() == CardType.KgSearchUser) {
            // User cards take the user from UserDetails rather than from the Moment.
            UserDetails user = item.getUserDetails();
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("fragmentWho", 74502);
            intent.putExtra("paramsForUser", user);
            boolean isFollow = item.getVideo() != null
                    && item.getVideo().getRelation() != null && item.getVideo().getRelation().isFollow();
            // Follow-list cards always pass true. The other user cards fall back to the video's
            // relation, which gives false when the card has no video.
            intent.putExtra("followSate", item.getCardType() == CardType.KgFollowUser ||
                    item.getCardType() == CardType.KgFollowUserList || isFollow);
            activity.startActivity(intent);
        }
    }
}

/*
 * Holds the data behind one row of a card list: its card and block type, plus whichever payload
 * that type uses, such as a Moment, users, comments, an ad or paging state. The base CardData is
 * given the card type's ordinal, which CardAdapter passes to findItemById when it looks items up
 * by type. A temporary Moment can stand in for the main one: getVideo returns it when set, and
 * setTmpVideo refuses one whose video id matches the main Moment. The other fields are plain
 * holders for views and CardEventHandler to read.
 */
package com.kg.v1.card;

import android.text.TextUtils;

import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.SearchItem;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.ad.model.AdConfig;
import com.kg.v1.ad.model.AdDetail;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentReplyData;
import com.kg.v1.index.pager.RefreshInfo;
import com.lanmeza.video.ad.entity.AdEntity;
import com.briledex.v1.log.Logger2;

import java.util.List;

import video.perfection.com.commonbusiness.card.CardData;

public class CardItem extends CardData {
    /**
     * Set only in the constructor, with no setter, so a row never changes type.
     */
    private CardType cardType;
    private BlockType blockType;
    public boolean visible = true;
    private boolean hasMore;
    private int count;
    private int pageSize = 1;
    /**
     * Read by CardEventHandler for BlockMore: true routes to onExpand and false to onCollapse.
     */
    private boolean selected2;
    private boolean pinned;
    private List<CommentBean> comments;
    private List<Moment> videoList;
    /**
     * Override for video: when it is non-null, getVideo returns it instead.
     */
    private Moment tmpVideo;
    private List<UserDetails> userList;
    private Moment video;
    private VideoInfo videoInfo;
    private CommentBean comment;
    private AdEntity adEntity;
    private AdDetail adInfo;
    private AdConfig adHandler;
    private String title;
    private int tagIndex = -1;
    private UserDetails userDetails;
    private SearchItem recommendInfo;
    /**
     * Never null: it starts empty, and setTip turns null or empty input into an empty string.
     */
    private String tip = "";
    private RefreshInfo pageData;
    private CommentReplyData commentModel;
    /**
     * Tab of the list the card plays in (OuterSquarePlayFragment FEED, HOTSPOT or FOLLOW).
     */
    private int currentTab;
    private boolean editMode;

    public CardItem(CardType cardType, BlockType blockType) {
        // Two items of the same card type get the same base id, so a lookup by type finds only one
        // of them.
        super(cardType.ordinal());
        this.cardType = cardType;
        this.blockType = blockType;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public Moment getVideo() {
        // CardAdapter.findItemByKey and the event handlers read this getter, so a temporary video
        // also changes which key the item matches.
        return tmpVideo == null ? video : tmpVideo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public List<UserDetails> getUserList() {
        return userList;
    }

    public SearchItem getRecommendInfo() {
        return recommendInfo;
    }

    public AdDetail getAdInfo() {
        return adInfo;
    }

    public void setSelected2(boolean selected2) {
        this.selected2 = selected2;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

    public void setTmpVideo(Moment video) {
        if (Logger2.isDebug()) {
            Logger2.debug("CardDataItemForMain", "set KgVideoItem tmp " + video + "; old = " + tmpVideo);
        }
        // A null argument leaves A null and is stored as is, which clears the override. A Moment
        // without a VideoInfo is stored the same way.
        VideoInfo A = video == null ? null : video.getVideo();
        VideoInfo B = this.video == null ? null : this.video.getVideo();
        // A matching id clears the override, so getVideo falls back to the main Moment. Example:
        // main id "a" and new id "a" leave tmpVideo null. Two null ids also count as equal here.
        if (A != null && B != null && TextUtils.equals(A.getVideoId(), B.getVideoId())) {
            if (Logger2.isDebug()) {
                Logger2.debug("playerControlLogic", "KgVideoItem is equal,so ignore");
            }
            this.tmpVideo = null;
        } else {
            this.tmpVideo = video;
        }
    }

    public CommentBean getComment() {
        return comment;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = TextUtils.isEmpty(tip) ? "" : tip;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPageData(RefreshInfo pageData) {
        this.pageData = pageData;
    }

    public void setVideoList(List<Moment> videoList) {
        this.videoList = videoList;
    }

    public void addVideo(Moment video) {
        // Nothing happens until setVideoList supplies a list. The add goes into the list object
        // the caller passed, not into a copy.
        if (videoList != null) {
            videoList.add(video);
        }
    }

    public void setAdInfo(AdDetail adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdHandler(AdConfig adHandler) {
        this.adHandler = adHandler;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public List<Moment> getVideoList() {
        return videoList;
    }

    public boolean isSelected2() {
        return selected2;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public RefreshInfo getPageData() {
        return pageData;
    }

    public void setRecommendInfo(SearchItem recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setVideo(Moment video) {
        this.video = video;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public void setUserList(List<UserDetails> userList) {
        this.userList = userList;
    }

    public CommentReplyData getCommentModel() {
        return commentModel;
    }

    public void setCommentModel(CommentReplyData commentModel) {
        this.commentModel = commentModel;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}

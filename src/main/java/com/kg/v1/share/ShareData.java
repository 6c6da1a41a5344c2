package com.kg.v1.share;

import com.kg.v1.player.model.VideoType;

/**
 * What the share sheet shares: a video (shareType 0) or a user (shareType 1). shareVideoId is the
 * id that the share link carries, the video's or the user's. The show* and *Visible flags are on
 * unless a caller turns them off. ShareDialog fills targetUrl and weixinScene for WeiXinShare.
 */
public class ShareData {
    public int shareType;
    public String shareVideoId;
    public String videoId;
    public String contentId;
    public String cateId;
    public String channelId;
    public String impressionId;
    public String title;
    public String description;
    public String imageUrl;
    public String videoUrl;
    public String duration;
    public VideoType videoType;
    public String userId;
    public String userName;
    /** where the sheet was opened: 2 player details, 3 player, 4 user page, 5 hides the video actions */
    public int shareFrom;
    /** statistics source of the video (its position in the feed) */
    public int source;
    /** the server's statistics data of the video, handed back as recType */
    public String statisticsInfo;
    public String videoSource;
    public String shareUrl;
    public String shareTitle;

    public boolean liked;
    public boolean downed;
    public boolean favorite;
    public int likeCount;
    public int downCount;

    public boolean likeVisible = true;
    public boolean dislikeVisible = true;
    public boolean showFavorite = true;
    public boolean showDownload = true;
    public boolean showReport = true;
    public boolean showDelete = true;
    /** the caller gives an anchor for the video-dislike pop-up; the video-dislike button shows then */
    public boolean useAnchorView;

    public String targetUrl;
    public int weixinScene;
}

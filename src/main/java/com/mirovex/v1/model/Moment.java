/*
 * Gson model of one item that joins a video with its user, relation, reason, show tag, comments,
 * statistics and play count text; ad and cacheInfo have no JSON annotations. The copy constructor
 * rebuilds video, user, relation and reason from the source and copies comments into a new list of
 * the same elements.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Moment {

    @Expose
    @SerializedName("video")
    private VideoInfo video;
    /**
     * Has no JSON annotations, and setAd is its only writer in this class.
     */
    private AdInfo ad;
    @Expose
    @SerializedName("user")
    private User user;
    @Expose
    @SerializedName("relation")
    private Relation relation;
    @Expose
    @SerializedName("reason")
    private Reason reason;
    @Expose
    @SerializedName("showTag")
    private String showTag;
    @Expose
    @SerializedName("comment")
    private List<CommentBean> comments;
    /**
     * The server's statistics data for this video, handed back as is in reports.
     */
    @Expose
    @SerializedName("statisticsInfo")
    private StatisticsInfo statisticsInfo;
    /**
     * Play count as the server words it; the cards fall back to the count when absent.
     */
    @Expose
    @SerializedName("watchCountText")
    private String watchCountText;
    /**
     * Whether the video is cached on the device; null when not known.
     */
    private CacheInfo cacheInfo;

    public static class StatisticsInfo {
        @Expose
        @SerializedName("jsonData")
        private String jsonData;

        public String getJsonData() {
            return jsonData;
        }
    }

    public static class CacheInfo {
        private boolean cached;

        public boolean getCached() {
            return cached;
        }
    }

    public Moment() {
    }

    /**
     * A null source gives the same empty object as the no-arg constructor. ad, statisticsInfo,
     * watchCountText and cacheInfo are not copied and stay null.
     */
    public Moment(Moment clone) {
        if (clone != null) {
            video = new VideoInfo(clone.video);
            // The User, Relation and Reason copy constructors accept null, so these three fields
            // are non-null in any copy of a non-null source.
            user = new User(clone.user);
            relation = new Relation(clone.relation);
            reason = new Reason(clone.reason);
            showTag = clone.showTag;
            // A null or empty source list leaves comments null. Otherwise a new list is filled, so
            // adding to one list later leaves the other alone, though the elements are shared.
            if (clone.getComments() != null && !clone.getComments().isEmpty()) {
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                comments.addAll(clone.getComments());
            }
        }
    }

    public StatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public String getWatchCountText() {
        return watchCountText;
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAd(AdInfo ad) {
        this.ad = ad;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }

    public User getUser() {
        return user;
    }

    public Relation getRelation() {
        return relation;
    }

    public Reason getReason() {
        return reason;
    }

    public AdInfo getAd() {
        return ad;
    }

    public String getShowTag() {
        return showTag;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}

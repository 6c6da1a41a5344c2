/*
 * Serializable description of one video: where to play it from, display and sharing details,
 * playback flags and resume state, mostly set and read through plain accessors. A VideoType is
 * required at construction. Identity rests on key alone, so two models with the same key, or both
 * with no key, match in sets and maps whatever their other fields hold.
 */
package com.kg.v1.player.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class VideoModel implements Serializable {
    private String key;
    private String videoId;
    private String title;
    private String playUrl;
    private int duration;
    private int priority = -1;

    private String cover;
    private String shareUrl;
    private String pageUrl;
    private String sourceUrl;
    private String referer;
    private String localPath;
    /**
     * Declared as HashMap, which is Serializable, so the map can be written out with the rest of
     * the model.
     */
    private HashMap<String, String> extras;
    private String poster;

    private boolean autoplay, loop, muted, live;
    private String tag;
    private int height;

    /**
     * Public fields, written and read directly rather than through accessors; name starts as an
     * empty string rather than null.
     */
    public String name = "";
    public boolean cached = false;
    /**
     * Like count text and liked state as the details panel shows them.
     */
    public String likeCount;
    public boolean favorite = false;
    private String userId;
    private int followState;
    /**
     * Starts at -100, and progress below at -1, so an untouched value stays distinct from a real
     * position of 0.
     */
    private int resumePosition = -100;
    private int progress = -1;

    private String subtitle;
    private VideoType videoType;
    private String fileName;


    /**
     * Rejects a null type with IllegalArgumentException, so every constructed model has a type.
     */
    public VideoModel(VideoType videoType) {
        if (videoType == null) {
            throw new IllegalArgumentException("please set video type");
        }
        this.videoType = videoType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show through this
     * model.
     */
    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getCover() {
        return cover;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }


    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Only key decides equality, compared with TextUtils.equals, which also counts two null keys
     * as equal; the exact-class check means a subclass instance never equals a plain VideoModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoModel that = (VideoModel) o;
        if (TextUtils.equals(key, that.getKey())) {
            return true;
        }
        return false;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Hashes key alone to stay consistent with equals; a null key hashes to 0, matching the rule
     * that null keys are equal.
     */
    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public int getDuration() {
        return duration;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public boolean isLive() {
        return live;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getProgress() {
        return progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getReferer() {
        return referer;
    }

    public String getTag() {
        return tag;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True only for a non-empty id; TextUtils.isEmpty treats both null and an empty string as
     * empty.
     */
    public boolean hasVideoId() {
        return !TextUtils.isEmpty(videoId);
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public String getTitle() {
        return title;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }
}

/*
 * Holds one video record as Gson reads it from JSON, each exposed field mapped to its serialized
 * name, plus fields the app fills itself: a list position, spannable text and two extra strings. A
 * copy constructor duplicates a record and gives it a fresh LogoSet. Getters return the stored
 * values, except that download and hotSpot report "0" when unset.
 */
package com.mirovex.v1.model;

import android.text.SpannableStringBuilder;

/**************************************
 * 包装视频数据的类
 *************************************/
public class VideoInfo {
    
    /**
     * Returns -1 until setPosition is called, or the copied value when built from another record.
     */
    public int getPosition() {
        return position;
    }
    
    /**
     * 视频ID
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("videoId")
    private String videoId;
    
    /**
     * 内容ID
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("contentId")
    private String contentId;
    
    /**
     * 视频播放地址
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    private String url;
    
    /**
     * 视频播放地址2
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url2")
    private String url2;

    /**
     * Site the video comes from, for sharing.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("videoSource")
    private String videoSource;

    /**
     * Page to share the video by; null when the server gives none.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("shareInfo")
    private UrlInfo shareInfo;
    
    /**
     * 用户ID
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("userId")
    private String userId;
    
    /**
     * 视频分类ID
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("cateId")
    private String cateId;
    
    /**
     * 视频名称
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("title")
    private String title;
    
    /**
     * 视频略缩图
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("logo")
    private String logo;

    /**
     * logo套装
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("logos")
    private LogoSet logos;
    
    /**
     * 视频简介
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("summary")
    private String summary;
    
    /**
     * 视频时长
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("duration")
    private String duration;
    
    /**
     * 播放次数
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("playNum")
    private String playNum;
    
    /**
     * 收藏次数
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("favoriteNum")
    private String favoriteNum;
    
    /**
     * 评论次数
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("commentNum")
    private String commentNum;
    
    /**
     * 添加时间
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("addTime")
    private String addTime;
    
    /**
     * 顶次数
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("upNum")
    private String upNum;
    
    /**
     * 踩次数
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("downNum")
    private String downNum;
    
    /**
     * 下载标记
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("download")
    private String download;
    
    /**
     * 热点
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("hotSpot")
    private String hotSpot;
    
    /**
     * 顶踩
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("updown")
    private int updown = 0;
    
    /**
     * 序号
     */
    private int position = -1;
    
    /**
     * Set only through setSpannableText; unlike the server fields it carries no Gson annotations.
     */
    private SpannableStringBuilder spannableText;

    /**
     * extraA and extraB are plain strings set through their setters and carried over by the copy
     * constructor.
     */
    private String extraA;

    private String extraB;
    
    /**
     * Leaves every field at its default for Gson or the setters to fill: strings and objects null,
     * updown 0, position -1.
     */
    public VideoInfo() {
    }

    /**
     * A null source gives the same defaults as the no-argument constructor. Fields are assigned
     * one by one; updown and spannableText are not assigned here, so a copy starts with 0 and null
     * for them.
     */
    public VideoInfo(VideoInfo source) {
        if (source != null) {
            this.videoId = source.videoId;
            this.contentId = source.contentId;
            this.url = source.url;
            this.url2 = source.url2;
            this.videoSource = source.videoSource;
            // The copy refers to the same UrlInfo object as the source, unlike logos, which gets a
            // new object.
            this.shareInfo = source.shareInfo;
            this.userId = source.userId;
            this.cateId = source.cateId;
            this.title = source.title;
            this.logo = source.logo;
            this.summary = source.summary;
            this.duration = source.duration;
            this.playNum = source.playNum;
            this.favoriteNum = source.favoriteNum;
            this.commentNum = source.commentNum;
            this.addTime = source.addTime;
            this.upNum = source.upNum;
            this.downNum = source.downNum;
            this.download = source.download;
            this.hotSpot = source.hotSpot;
            this.position = source.position;
            this.extraA = source.extraA;
            this.extraB = source.extraB;

            // Always a new LogoSet, so a copy's logos is never null: a source without logos gives
            // a LogoSet whose two fields are null.
            this.logos = new LogoSet(source.logos);
        }
    }
    
    public String getVideoId() {
        return videoId;
    }
    
	/**
	 * Records the list index that getPosition later returns.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
    
    public void setSpannableText(SpannableStringBuilder spannableText) {
        this.spannableText = spannableText;
    }
    
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    
    public String getUserId() {
        return userId;
    }

    public String getContentId() {
        return contentId;
    }
    
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getVideoSource() {
        return videoSource;
    }

    public UrlInfo getShareInfo() {
        return shareInfo;
    }

    public String getUrl2() {
        return url2;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getCateId() {
        return cateId;
    }
    
    public void setLogo(String logo) {
        this.logo = logo;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public String getLogo() {
        return logo;
    }
    
    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    /**
     * Null when Gson found no logos key, but never null on a copy.
     */
    public LogoSet getLogos() {
        return logos;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getSummary() {
        return summary;
    }
    
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
    
    public String getDuration() {
        return duration;
    }
    
    public void setUpNum(String upNum) {
        this.upNum = upNum;
    }
    
    public String getPlayNum() {
        return playNum;
    }
    
    public void setDownNum(String downNum) {
        this.downNum = downNum;
    }
    
    public String getFavoriteNum() {
        return favoriteNum;
    }
    
    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }
    
    public String getCommentNum() {
        return commentNum;
    }
    
    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }
    
    public String getAddTime() {
        return addTime;
    }
    
    public String getUpNum() {
        return upNum;
    }
    
    public String getDownNum() {
        return downNum;
    }
    
    public String getDownload() {
        // A missing or null value reads as "0", so callers never get null here.
        return download == null ? "0" : download;
    }
    
    public String getHotSpot() {
        // Same defaulting as getDownload: null becomes "0".
        return hotSpot == null ? "0" : hotSpot;
    }
    
    public SpannableStringBuilder getSpannableText() {
        return spannableText;
    }

    public String getExtraA() {
        return extraA;
    }

    public String getExtraB() {
        return extraB;
    }
}

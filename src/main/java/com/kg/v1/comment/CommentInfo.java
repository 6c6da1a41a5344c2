/*
 * Plain holder for one comment's fields, with getters and setters and no logic between fields.
 * Only content and nickname carry Gson mappings to differently named JSON keys. userName,
 * replyContent, country and floor can be set but have no getter here.
 */
package com.kg.v1.comment;

public class CommentInfo {
    private String commentId;

    private String userId;

    // Gson fills content and nickname from a video's hot comments ("comment", "nickName").
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("comment")
    private String content;

    /**
     * Stored as an int and set freely, with no check against supported and no floor at zero.
     */
    private int supportCount;

    private String createTime;

    private String userName;

    private String userAvatar;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("nickName")
    private String nickname;

    private String replyUserName;

    /**
     * Set from outside; nothing here checks it against commentId.
     */
    private String replyCmtId;//被回复的评论id

    private String replyContent;

    /**
     * Independent of supportCount; callers must change both when they toggle a like.
     */
    private boolean supported;

    /**
     * Only stored and read back; nothing in this class acts on it.
     */
    private boolean hidden;

    private String videoId;

    /**
     * Kept as a String, so callers must parse it before doing arithmetic.
     */
    private String replyCount;

    private String country;

    /**
     * Stored as a String and can only be written, since there is no getter.
     */
    private String floor;

    public String getCommentId() {
        return commentId;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getReplyCmtId() {
        return replyCmtId;
    }

    public void setReplyCmtId(String replyCmtId) {
        this.replyCmtId = replyCmtId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
}

/*
 * Callbacks from the comment view to its host: hiding it, like changes and comment count
 * increases.
 */
package com.daldevik.module.primaryplayer;

/**
 * 评论详情到播放详情页的回调
 */
public interface CommentCallback {

    void onHideComment();

    void updateCommentSupport(String commentId, boolean isSupported);

    void increaseCommentCount(String commentCmtId);
}

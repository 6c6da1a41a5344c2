package com.kg.v1.comment;

/**
 * One reply under a comment. commentId is the reply's own id, replyCmtId the id of the comment it
 * belongs to, and replyUserName the user it answers.
 */
public class CommentReplyData extends CommentInfo {
    private String replyUserId;

    private String replyUserAvatar;

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setReplyUserAvatar(String replyUserAvatar) {
        this.replyUserAvatar = replyUserAvatar;
    }
}

package com.kg.v1.comment;

import com.mirovex.v1.model.CommentBean;
import com.mirovex.v1.model.User;

import java.util.List;

/**
 * data of the comment details reply: the comment, its first page of replies and the users who
 * supported it.
 */
public class CommentDetailsData {
    private CommentBean comment;

    private List<CommentReplyData> replies;

    private List<User> upUsers;

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public List<CommentReplyData> getReplies() {
        return replies;
    }

    public void setReplies(List<CommentReplyData> replies) {
        this.replies = replies;
    }

    public void setUpUsers(List<User> upUsers) {
        this.upUsers = upUsers;
    }
}

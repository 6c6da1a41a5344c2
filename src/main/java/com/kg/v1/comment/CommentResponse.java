package com.kg.v1.comment;

import com.mirovex.v1.model.CommentBean;

/**
 * data of the send-comment reply: result 1 means the comment was stored, and comment is the
 * stored comment as the server returns it.
 */
public class CommentResponse {
    private int result;

    private CommentBean comment;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }
}

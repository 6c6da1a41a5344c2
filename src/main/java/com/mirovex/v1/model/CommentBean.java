/*
 * Extends the inherited comment record with a list of reply data and a self-comment flag.
 * getNickName and getComment forward to the inherited getters, and toString prints those two
 * values.
 */
package com.mirovex.v1.model;

import com.kg.v1.comment.CommentInfo;
import com.kg.v1.comment.CommentReplyData;

import java.util.List;

/**************************************
 * 包装评论数据的类
 *************************************/
public class CommentBean extends CommentInfo {
    
    // nickName and comment are CommentInfo's nickname and content (Gson fills them there).
    private List<CommentReplyData> replyList;

    /**
     * Written only through setSelfComment and false until then.
     */
    private boolean selfComment;

    public String getNickName() {
        return getNickname();
    }
    
    public String getComment() {
        return getContent();
    }

    public List<CommentReplyData> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentReplyData> replyList) {
        this.replyList = replyList;
    }

    public void setSelfComment(boolean selfComment) {
        this.selfComment = selfComment;
    }
    
    @Override
    public String toString() {
        return " ,nickName:" + getNickname() + " ,comment:" + getContent();
    }
}

/*
 * Event payload for comment changes, built either around a new CommentBean or from an isAdd flag
 * with comment and video ids. Fields that one constructor doesn't set stay null or false.
 */
package com.kg.v1.eventbus;

import com.mirovex.v1.model.CommentBean;

public class CommentEvent {

    private CommentBean newCommentBean;

    private boolean isAdd;

    private String cmtId;

    private String videoId;

    public CommentEvent(CommentBean newCommentBean) {
        this.newCommentBean = newCommentBean;
    }

    /**
     * newCommentBean stays null on this path.
     */
    public CommentEvent(boolean isAdd, String cmtId, String videoId) {
        this.isAdd = isAdd;
        this.cmtId = cmtId;
        this.videoId = videoId;
    }

    public String getCmtId() {
        return cmtId;
    }

    public CommentBean getNewCommentBean() {
        return newCommentBean;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * Leaves newCommentBean out, so an event built from a CommentBean prints isAdd=false and null
     * ids.
     */
    @Override
    public String toString() {
        return "CommentEvent{" +
                "isAdd=" + isAdd +
                ", cmtId='" + cmtId + '\'' +
                ", videoId='" + videoId + '\'' +
                '}';
    }

}

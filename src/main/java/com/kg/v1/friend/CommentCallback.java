/*
 * Abstract callback in which every method is empty or returns null or false, so a listener
 * overrides only the hooks it needs; the comment helper reads the current comment and the optional
 * reply target through it.
 */
package com.kg.v1.friend;

import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentReplyData;

/**
 * 评论组件回调类
 */
public abstract class CommentCallback {
	public void onReplyAdded(CommentBean cmtEntity, CommentReplyData replyEntity) {
	}

	public void onDialogCancel() {

	}

	public void onCommentSent(String commentResponse) {

	}

	public void onCommentAdded(CommentBean replyBean) {

	}

	public CommentBean getCurrentComment() {
		return null;
	}

	public CommentReplyData getReplyTarget() {
		return null;
	}

	public boolean hasReplyTarget() {
		return false;
	}

}

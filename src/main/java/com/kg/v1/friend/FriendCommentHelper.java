/*
 * Opens a comment dialog and posts the typed text either as a reply under the callback's current
 * comment or as a new comment on the video, then reports the outcome back through the callback.
 * Callers set the target with setCommentParams before sending. sendComment reads those fields,
 * asks the callback for the current comment and an optional reply target, and queues a Volley
 * request. SendCommentListener holds the helper weakly and drops any response whose video id no
 * longer matches the helper's. On success it builds a local reply or comment bean from the session
 * fields, passes it on through the callback, closes the dialog and records statistics.
 */
package com.kg.v1.friend;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.model.ApiResponse;
import com.kg.helper.AppHelper;
import com.kg.v1.card.parser.CardParser;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentDialog;
import com.kg.v1.comment.CommentReplyData;
import com.kg.v1.comment.CommentResponse;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.TimeUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendCommentHelper {
	private Activity activity;
	private CommentDialog commentDialog;
	private CommentCallback callback;

	/**
	 * When false, the text is posted as a reply under callback.getCurrentComment(). When true, it
	 * is posted as a new comment directly on the video; handleResponse branches the same way.
	 */
	private boolean isReply;
	private String videoId;
	private String contentId;
	private String recType;
	private String recSource;

	private int tabType;

	/**
	 * Holds text when the user must log in first, or when the dialog caches it. It is cleared at
	 * the start of every send that passes the login check.
	 */
	private String pendingComment;

	public FriendCommentHelper(Activity activity, CommentCallback callback, int tabType) {
		this.activity = activity;
		this.callback = callback;
		this.tabType = tabType;
	}

	/**
	 * Does nothing without a network. The dialog is created once and reused, so its listener and
	 * auto-keyboard setting are configured only on the first show.
	 */
	public void showCommentDialog() {
		if (PlayerExtrasBusiness.isNetworkAvailable()) {
			if (commentDialog == null) {
				commentDialog = new CommentDialog(getActivity());
				commentDialog.setCommentInputListener(new CommentDialogListener());
				commentDialog.setAutoShowKeyboard(true);
			}
			commentDialog.show();
		}
	}

	/**
	 * Must be called before the dialog sends. sendComment returns silently while videoId is empty,
	 * and each response listener compares its own snapshot against this videoId.
	 */
	public void setCommentParams(boolean isReply, String videoId, String contentId, String recType, String recSource) {
		this.isReply = isReply;
		this.videoId = videoId;
		this.contentId = contentId;
		this.recType = recType;
		this.recSource = recSource;
	}

	public void dismissCommentDialog() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
	}

	/**
	 * Only a dialog that is currently showing is reset; a hidden or never-created dialog is left
	 * unchanged.
	 */
	public void resetCommentDialog() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.reset();
		}
	}

	private Activity getActivity() {
		return activity;
	}

	private void sendComment(final String content) {
		if (TextUtils.isEmpty(videoId)) {
			return;
		}

		// Guests may post only when the app flag allows it; otherwise login is started and the
		// text is kept instead of being sent.
		if (AppHelper.isGuestCommentEnabled() || UserSession.getInstance().isLoggedIn()) {
			pendingComment = null;
			final CommentBean comment = callback != null ? callback.getCurrentComment() : null;
			// For a reply (isReply false), cmtId carries the parent comment's id; for a comment on
			// the video, it is null and goes out as an empty string.
			final String id = isReply ? null : comment != null ? comment.getCommentId() : null;
			// A reply without a parent comment has nothing to attach to, so nothing is sent.
			if (!isReply && comment == null) {
				Logger2.warn("CommentHelp", "send comment but cmt bean is empty !!!");
				return;
			}
			String replyUserId = null;
			String replyCmtId = null;
			String replyUserAvatar = null;
			// The reply target is optional. When present, its user id and comment id go into the
			// request, and its nickname travels to the listener for display.
			if (callback != null && callback.hasReplyTarget()) {
				CommentReplyData replyData = callback.getReplyTarget();
				replyUserId = replyData.getUserId();
				replyCmtId = replyData.getCommentId();
				replyUserAvatar = replyData.getNickname();
			}

			HashMap<String, String> params = new HashMap<>();
			// Null or empty ids become "" so these form fields never carry null; recType and the
			// comment text are put as given.
			params.put("cmtId", TextUtils.isEmpty(id) ? "" : id);
			params.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
			params.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
			params.put("recType", recType);
			params.put("comment", content);
			params.put("replyUserId", TextUtils.isEmpty(replyUserId) ? "" : replyUserId);
			params.put("replyCmtIdReal", TextUtils.isEmpty(replyCmtId) ? "" : replyCmtId);
			// The listener snapshots isReply, the text, the parent comment and videoId now,
			// because the helper's fields may change before the response arrives.
			SendCommentListener l = new SendCommentListener(this, isReply, content, replyUserAvatar, comment, videoId);
			com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.SEND_COMMENT_URL, params, l, l);
			// The tag groups these requests so the queue can cancel them together.
			request.setTag("Volley_CommentHelp");
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			// 未登录时弹出登录框，并暂存评论内容
			LoginHelper.startLogin(getActivity());
			pendingComment = content;
		}
	}

	/**
	 * Static, and it reaches the helper only through a WeakReference, so a pending request does
	 * not keep the helper or its Activity alive; once the helper is collected, the response is
	 * ignored.
	 */
	private static class SendCommentListener implements Response.ErrorListener, Response.Listener<String> {
		WeakReference<FriendCommentHelper> ownerRef;

		private boolean isReply;
		private String content;
		private String replyUserId;
		private CommentBean parentComment;
		private String videoId;

		public SendCommentListener(FriendCommentHelper ref, boolean isReply,
								   String content, String replyUserId, CommentBean parentComment, String videoId) {
			ownerRef = new WeakReference<>(ref);
			this.isReply = isReply;
			this.content = content;
			this.replyUserId = replyUserId;
			this.parentComment = parentComment;
			this.videoId = videoId;
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			handleResponse(null, isReply, content, replyUserId, parentComment);
		}

		@Override
		public void onResponse(String s) {
			handleResponse(s, isReply, content, replyUserId, parentComment);
		}

		private void handleResponse(String responseJson, boolean isReply, String content, String replyUserId,
									CommentBean parentComment) {
			FriendCommentHelper r = ownerRef.get();
			if (r == null) {
				return;
			}
			// A response is dropped when setCommentParams has since switched the helper to another
			// videoId.
			if (!TextUtils.equals(videoId, r.videoId)) {
				Logger2.warn("CommentHelp", "user has change play other video, maybe network too slow," + "so ignore");
				return;
			}
			boolean cmtSuccess = false;
			ApiResponse result = CardParser.parseCommentDetail(responseJson);
			String toastString = "";
			// Success needs code A0000, non-null data and a result of 1. A network error passes
			// null JSON into the same path.
			if (result != null && TextUtils.equals("A0000", result.getCode()) && result.getData() != null) {
				cmtSuccess = ((CommentResponse) result.getData()).getResult() == 1;
			}
			// The toast text falls back in order: the server message, then the failure prefix plus
			// the code, then a generic retry text when nothing was parsed.
			if (!cmtSuccess) {
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage())) {
						toastString = result.getMessage();
					} else {
						toastString = "评论失败：" + result.getCode();
					}
				} else {
					toastString = "评论失败,请重试";
				}
				ToastManager.getInstance().show(toastString);
				r.commentDialog.onSendFailed();
			} else {
				CommentResponse bean = (CommentResponse) result.getData();
				CommentBean loginInfoBean = null;
				if (bean != null) {
					loginInfoBean = bean.getComment();
				}
				// 刷新一下user info数据
				if (!UserSession.getInstance().isLoggedIn() && loginInfoBean != null) {
					UserSession.getInstance().setUserToken(TextUtils.isEmpty(loginInfoBean.getUserId()) ? "" : loginInfoBean.getUserId());
					UserSession.getInstance().setUserSign(TextUtils.isEmpty(loginInfoBean.getUserAvatar()) ? "" : loginInfoBean.getUserAvatar());
					UserSession.getInstance().setUserAvatar(TextUtils.isEmpty(loginInfoBean.getNickname()) ? "" : loginInfoBean.getNickname());
				}
				if (Logger2.isDebug()) {
					Logger2.debug("CommentHelp", "send comment ");
				}
				if (!isReply) { // 回复评论
					CommentReplyData replyBean = new CommentReplyData();
					replyBean.setUserId(UserSession.getInstance().getUserToken());
					replyBean.setUserAvatar(UserSession.getInstance().getUserSign());
					replyBean.setNickname(UserSession.getInstance().getUserAvatar());
					replyBean.setContent(content);
					// Receives the name of the replied-to user, which is carried in this class
					// as replyUserId.
					replyBean.setReplyUserName(replyUserId);
					// Both arguments are the current time, so the formatted time is that of a
					// just-created item.
					replyBean.setCreateTime(TimeUtils.formatTime(System.currentTimeMillis(), System.currentTimeMillis()));
					replyBean.setReplyCmtId(parentComment.getCommentId());
					// The server-assigned comment id is copied only when the response included a
					// comment.
					if (loginInfoBean != null) {
						replyBean.setCommentId(loginInfoBean.getCommentId());
					}
					if (parentComment.getReplyList() == null) {
						parentComment.setReplyList(new ArrayList<CommentReplyData>());
					}
					// The reply is inserted at index 0, after creating the list if it is absent,
					// so it shows first when the callback is notified.
					parentComment.getReplyList().add(0, replyBean);
					if (r.callback != null) {
						r.callback.onReplyAdded(parentComment, replyBean);
					}
				} else {
					// 回复视频
					CommentBean newCmtBean = new CommentBean();

					newCmtBean.setUserId(UserSession.getInstance().getUserToken());
					newCmtBean.setUserAvatar(UserSession.getInstance().getUserSign());
					newCmtBean.setNickname(UserSession.getInstance().getUserAvatar());
					newCmtBean.setVideoId(videoId);
					newCmtBean.setContent(content);
					newCmtBean.setCreateTime(TimeUtils.formatTime(System.currentTimeMillis(), System.currentTimeMillis()));
					if (loginInfoBean != null) {
						newCmtBean.setCommentId(loginInfoBean.getCommentId());
					}
					if (r.callback != null) {
						r.callback.onCommentAdded(newCmtBean);
					}
				}
				r.commentDialog.clearInput();
				r.commentDialog.dismiss();
				ToastManager.getInstance().show(r.getActivity(), r.getActivity().getResources().getString(R.string.kg_send_comment_ok));
				if (r.callback != null) {
					r.callback.onCommentSent(null);
				}
				// Only tab type 1 also marks the playback as commented; the post statistic is
				// reported for every successful send.
				if (1 == r.tabType) {
					PlaybackStats.getInstance().markCommented();
				}
				StatisticsManager.getInstance().reportCommentPost(r.videoId, r.contentId, r.recSource);
			}
		}
	};

	/**
	 * A non-static inner class, so it can call sendComment and write pendingComment on the
	 * enclosing helper.
	 */
	private class CommentDialogListener implements CommentDialog.CommentInputListener {

		@Override
		public void onCancel() {
			if (callback != null) {
				callback.onDialogCancel();
			}
		}

		public void onSearch(String searchKey) {
		}

		@Override
		public void onRequestLogin() {
			// Login is started only from an Activity that exists and is not finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				LoginHelper.startLogin(getActivity());
			}
		}

		@Override
		public void onSendComment(String commentString) {
			sendComment(commentString);
		}

		@Override
		public void onCacheComment(String content) {
			pendingComment = content;
		}
	}


}

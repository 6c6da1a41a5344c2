/*
 * Fragment shown under the player that displays the current video's details header, a list of
 * related video cards and a paged comment list, and handles liking, sharing and posting comments.
 * requestData clears the list and fires three tagged Volley requests (video info, related,
 * comments), and each handler fills its own part of one shared CardAdapter. Responses can arrive
 * in any order, so recommendDataRequestStatus, commentDataRequestStatus and the counter behind
 * setRequestNoDataFlag decide when to add the divider, scroll to comments or show the retry view.
 * The host player drives it through the PlayerDetails and PlayerCommandCallback methods and feeds
 * video data through the PlayDataCallback passed to setPlayerDetailsCooperation. Card clicks
 * return through CardEventImpl, comment input through CommentDialog, and EventBus events keep
 * like, follow, download and up/down state in step with other screens.
 */
package com.kg.v1.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.event.CollectionChangeEvent;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.ApiResponse;
import com.mirovex.v1.model.Moment;
import com.daldevik.module.primaryplayer.CommentCallback;
import com.daldevik.module.primaryplayer.PlayerDetails;
import com.daldevik.simpleplayer.PlayDataCallback;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.daldevik.view.RefreshListView;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsHandlerFragment;
import com.kg.v1.card.BlockType;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.card.view.PositionedCardView;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentDetailsFragment;
import com.kg.v1.comment.CommentDialog;
import com.kg.v1.comment.CommentListResult;
import com.kg.v1.comment.CommentReplyData;
import com.kg.v1.comment.CommentResponse;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.share.ShareData;
import com.kg.v1.share.ShareDialog;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.Tips;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the bottom bar, the retry view and the list footer, and as
 * the load-more listener for the list, so those paths all end in onClick or
 * requestExecuteLoadingMore.
 */
public class KgPlayerDetailsFragment extends AbsHandlerFragment implements
		View.OnClickListener, Unobfuscatable, CommentCallback,
		PlayerDetails, RefreshListView.LoadMoreListener, PlayerCommandCallback,
		ShareDialog.DismissListener {
	private static final String TAG = "UIPlayerDetailsFragment";
	/**
	 * Tag under which the comment details child fragment is added, so an existing instance can be
	 * found again after the fragment is recreated.
	 */
	private static final String TAG_COMMENT_FRAGMENT = "CommentDetailFragmentInPlayerDetails";

	/**
	 * Its first row is mHeaderView, added as a list header, so every list position is the adapter
	 * index plus one.
	 */
	private RefreshListView mListView;
	private CardAdapter mCardAdapter;
	private Tips mTips;

	private KgUIPlayerDetailsHeaderView mHeaderView;

	/**
	 * Link to the hosting player; null until setPlayerDetailsCooperation runs, and every use
	 * checks for that.
	 */
	private PlayDataCallback mPlayerDetailsCooperation;

	public static final int PRETEND_VIDEO_COUNT = -4096;

	/**
	 * These four codes are posted to mWorkerHandler by the favorite listeners and turned into
	 * toasts in handleMessageImpl.
	 */
	private static final int ADD_FAVORITE_SUCCESS = 0x0200;// 512
	private static final int ADD_FAVORITE_FAILED = ADD_FAVORITE_SUCCESS + 1;// 513
	private static final int DEL_FAVORITE_SUCCESS = ADD_FAVORITE_FAILED + 1;// 514
	private static final int DEL_FAVORITE_FAILED = DEL_FAVORITE_SUCCESS + 1;// 515
	/**
	 * Besides being values, the three DATA_REQUEST codes serve as the states of
	 * recommendDataRequestStatus and commentDataRequestStatus: INIT while a request is pending,
	 * then SUCCESS or FAIL.
	 */
	private static final int DATA_REQUEST_INIT = 0x0100;// 256
	private static final int DATA_REQUEST_FINISH_SUCCESS = DATA_REQUEST_INIT + 1;// 257
	private static final int DATA_REQUEST_FINISH_FAIL = DATA_REQUEST_FINISH_SUCCESS + 1;// 258

	/**
	 * Handler message codes; they sit in a range apart from the 0x0100 and 0x0200 codes above, so
	 * handleMessageImpl can tell every case apart.
	 */
	private static final int MSG_AFTER_DEAL_WITH_DATA = 9;
	private static final int MSG_AFTER_DEAL_WITH_HISTORY_DATA = MSG_AFTER_DEAL_WITH_DATA + 1;
	private static final int MSG_AFTER_DEAL_WITH_FAVORITE_DATA = MSG_AFTER_DEAL_WITH_HISTORY_DATA + 1;
	private static final int MSG_SHOW_TIPS = 12;
	private static final int MSG_SCROLL_TO_COMMENT = 13;
	private static final int MSG_SHOW_COMMENT_INPUT_DIALOG = 14;

	/**
	 * Video details parsed from the video-info response; null until that response arrives or when
	 * parsing fails.
	 */
	private Moment mKgVideoItem;
	/**
	 * The video this page is showing; its key, share url and progress are sent as videoId,
	 * contentId and source in every request.
	 */
	private VideoModel mVideoModel;

	/**
	 * Counts the requests that came back with no data since the last clean(); setRequestNoDataFlag
	 * compares it to REQUEST_DATA_THREAD_TOTAL.
	 */
	private AtomicInteger mCurrentRequestThreadId = new AtomicInteger(0);
	private static final int REQUEST_DATA_THREAD_TOTAL = 3;
	/**
	 * True once all three requests came back empty; onClick then treats any other click as a
	 * retry.
	 */
	private boolean isRequestNoData = false;
	private int recommendDataRequestStatus = DATA_REQUEST_INIT;
	private int commentDataRequestStatus = DATA_REQUEST_INIT;
	/**
	 * Static, so the flag is shared by every instance; it asks for a one-shot scroll to the
	 * comments once both list requests are done, and is cleared as soon as it is used.
	 */
	public static boolean needScrollToCommentArea = false;

	private ShareDialog shareDialog;

	private View mView;

	/**
	 * Target of the reply being written, kept from showInputCommentDialog until sendComment reads
	 * it; both this and mCacheCardDataItem null means a top-level comment.
	 */
	private CardEventItem mCacheCardEventParams;
	private CommentDetailsFragment commentDetailsFragment;
	/**
	 * Set in onPause and cleared in onResume; while true the comment details page is not opened.
	 */
	private boolean isInBackground = false;

	private final int OPERATION_SEND_COMMEND = DATA_REQUEST_INIT;
	private final int OPERATION_COMMEND_SUPPORT = DATA_REQUEST_FINISH_SUCCESS;

	private CardEventImpl mCardEventImpl;
	/**
	 * Time of the last accepted click, used by onClick to drop taps that come within 200 ms of it.
	 */
	private long lastClickTime;
	private ImageView movie_like_img, movie_share_img;
	private TextView movie_like_tx, movie_comment_tx;
	private View comment_input_area, movieLikeArea;

	private CommentDialog addCommentDialog;
	private CardItem mCacheCardDataItem;
	private TextView comment_input_tx;
	private String mCacheCommentForWaitUserLoginBack;// 对应被用户中断的评论内容

	private int commentPage = 1;// 评论列表当前加载页码
	/**
	 * Set when onCreateView had neither a video nor a host link, so setPlayerDetailsCooperation
	 * must start the first load itself.
	 */
	private boolean shouldAutoRequestDataWhenGetCallBack = false;
	/**
	 * True after scrollToComment added its extra offset; cleared by resetListView and by a touch
	 * scroll, and onClick reads it to decide between scrolling down and going back to the top.
	 */
	private boolean isCommentAreaScroll = false;
	/**
	 * Set when the comment box was asked for while logged out; onUserLoginEvent opens the dialog
	 * once login finishes.
	 */
	private boolean isNeedShowCommentInputDialogAfterLogin = false;

	/**
	 * Tag put on every list request so cancelAll can drop this fragment's pending requests without
	 * touching other users of the shared queue.
	 */
	private final String VOLLEY_TAG;

	public KgPlayerDetailsFragment() {
		// Appending the creation time makes the tag differ between instances, so one instance's
		// cancelAll does not cancel another's requests.
		VOLLEY_TAG = TAG +"_"+ System.currentTimeMillis();
	}

	/**
	 * Resets paging and the empty-result counter and puts the page back into its loading state
	 * before a new load. It leaves the two request statuses alone; callers that switch video set
	 * those to INIT themselves.
	 */
	private void clean() {
		commentPage = 1;
		mCurrentRequestThreadId.set(0);
		isRequestNoData = false;
		if (mTips != null) {
			mTips.showTip(Tips.TipType.LoadingTip);
		}
		if (mHeaderView != null) {
			mHeaderView.showLoading();
		}

		if (mCardAdapter != null) {
			// Drops the old video's cards so responses for the new video start from an empty list.
			mCardAdapter.clearItems();
		}

		if (mListView != null) {
			// Re-enables load-more and hides the footer action that an earlier empty result may
			// have shown.
			mListView.setNoMoreData(false);
			mListView.showFooterAction(false, null);
		}
	}

	/**
	 * Handles one page of comments. Page 1 also sets commentDataRequestStatus and decides about
	 * the divider and the scroll to comments, and later pages only append. commentPage goes up
	 * only when a page brought cards, so a failed load-more asks for the same page again.
	 */
	private void dealWithCommentResult(String rawJsonData) {
		// The response can arrive after the fragment was detached; touching views or resources
		// then would fail.
		if (!isAdded()) {
			return;
		}

		// Offline fallback: with an empty response, the saved files for this video key are read
		// and slot 2 holds the comment json, next to slot 0 for video info and slot 1 for related
		// videos.
		if (PlayerExtrasBusiness.isTsDisabled()
				&& TextUtils.isEmpty(rawJsonData) && mVideoModel != null
				&& !TextUtils.isEmpty(mVideoModel.getKey())) {
			String[] json = AppHelper.getDownloadFiles(mVideoModel.getKey());
			if (json != null && json.length > 2) {
				rawJsonData = json[2];
			}
		}

		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "处理顺序", "dealWithCommentResult = "
					+ rawJsonData);
		}

		CommentListResult result = CardParser.parseCommentListDefault(rawJsonData);
		List<CardItem> data = null;
		if (result != null) {
			data = result.getCards();
		}
		// Only the first page sets the status, because the related-video handler reads it to judge
		// whether the comment section has loaded.
		if (commentPage == 1) {
			commentDataRequestStatus = data == null ? DATA_REQUEST_FINISH_FAIL
					: DATA_REQUEST_FINISH_SUCCESS;
		}

		if (commentPage == 1) {
			// The comment input bar stays hidden from onCreateView until the first comment page
			// has been handled.
			comment_input_area.setVisibility(View.VISIBLE);
			if (data == null || data.isEmpty()) {
				// With no comments the divider added by dealWithRecommendResult would sit alone at
				// the end of the list, so it is removed.
				CardItem headerItem = mCardAdapter
						.getItemByType(CardType.BlockHeader);
				if (headerItem != null) {
					mCardAdapter.getItems().remove(headerItem);
					mCardAdapter.notifyDataSetChanged();
				}

				// Nothing to scroll to, so a request to jump to the comments opens the comment box
				// instead.
				if (needScrollToCommentArea) {
					needScrollToCommentArea = false;
					mWorkerHandler.sendEmptyMessageDelayed(
							MSG_SHOW_COMMENT_INPUT_DIALOG, 20);
				}

			} else {
				if (Logger2.isDebug()) {
					Logger2.debug(TAG, "needScrollToCommentArea = "
							+ needScrollToCommentArea);
				}

				// Scroll only if the related videos are already in; otherwise
				// dealWithRecommendResult does it when they arrive, because their cards would push
				// the comments down.
				if (needScrollToCommentArea
						&& recommendDataRequestStatus != DATA_REQUEST_INIT) {
					needScrollToCommentArea = false;
					// Deferred through the handler by 20 ms instead of run inline.
					mWorkerHandler.sendEmptyMessageDelayed(
							MSG_SCROLL_TO_COMMENT, 20);
				}
			}
		}

		// Empty or failed page: load-more is turned off. An empty first page counts as one of the
		// three no-data results.
		if (data == null || data.isEmpty()) {
			mListView.setActive(false);
			mListView.setNoMoreData(true);
			if (commentPage == 1) {
				setRequestNoDataFlag();
			}
			// When all three requests came back empty the retry view is shown instead, so the
			// footer action is only offered otherwise.
			if (!isRequestNoData) {
				mListView.showFooterAction(true, this);
			}
		} else {
			mListView.setActive(true);
			// Example: a full first page appends its cards and moves commentPage from 1 to 2, so
			// the next load-more asks for page 2.
			mCardAdapter.appendItems(data);
			commentPage++;
		}
		mListView.resetFooter();

		//记录评论状态加载到的页码
		PlaybackStats.getInstance().setViewCommentPages(commentPage);
	}

	/**
	 * Handles the related-video response: it shows at most eight cards with a "more" footer, keeps
	 * the rest pending for CardEventImpl.onExpand, adds the divider before the comments and passes
	 * the videos to the host player.
	 */
	@SuppressWarnings("unchecked")
	private void dealWithRecommendResult(String rawJsonData) {
		if (!isAdded()) {
			return;
		}

		// Same offline fallback as for comments; slot 1 of the saved files holds the related-video
		// json.
		if (PlayerExtrasBusiness.isTsDisabled()
				&& TextUtils.isEmpty(rawJsonData) && mVideoModel != null
				&& !TextUtils.isEmpty(mVideoModel.getKey())) {
			String[] jsonData = AppHelper.getDownloadFiles(mVideoModel.getKey());
			if (jsonData != null && jsonData.length > 1) {
				rawJsonData = jsonData[1];
			}
		}

		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "处理顺序", "dealWithRecommendResult "
					+ rawJsonData);
		}

		List<CardItem> datas = CardParser.parseMovieCards(rawJsonData);
		// Written before the list changes so that dealWithCommentResult, when it runs later, sees
		// this request as finished.
		recommendDataRequestStatus = datas == null ? DATA_REQUEST_FINISH_FAIL
				: DATA_REQUEST_FINISH_SUCCESS;

		if (datas != null && !datas.isEmpty()) {
			List<CardItem> fillItems = null;
			List<CardItem> pendingItemList = null;

			// Example: 12 cards give 8 shown plus a footer card, and the other 4 wait in
			// pendingItemList until the footer expands them.
			if (datas.size() > 8) {
				fillItems = new ArrayList<CardItem>(datas.subList(0, 8));

				pendingItemList = new ArrayList<CardItem>(
						datas.subList(8, datas.size()));
				CardItem moreCard = new CardItem(CardType.BlockFooter,
						BlockType.LocalVideo);
				moreCard.setTitle(AppContext.getContext().getString(
						R.string.card_block_more));

				fillItems.add(moreCard);
			} else {
				// Here fillItems is the same list as datas, so a divider added below also lands in
				// datas.
				fillItems = datas;
			}

			// The divider goes in while the comments are still loading, or when comment cards are
			// already in the list; after an empty comment page nothing follows it, so it is left
			// out.
			if (commentDataRequestStatus == DATA_REQUEST_INIT
					|| mCardAdapter.getItemByType(CardType.Comment) != null) {
				fillItems.add(new CardItem(CardType.BlockHeader,
						BlockType.SplitLine));
			}

			// Both lists are now in, so a requested jump to the comments can run.
			if (needScrollToCommentArea && commentDataRequestStatus != DATA_REQUEST_INIT) {
				needScrollToCommentArea = false;
				mWorkerHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_COMMENT,
						20);
			}

			mCardAdapter.setPendingItems(pendingItemList);
			// The second argument of addItems is passed as true here.
			mCardAdapter.addItems(fillItems, true);

			// Only movie cards are passed to the host; each gets the playing video's tag as its
			// tip first. The loop walks datas, so it includes the cards held in pendingItemList.
			if (mPlayerDetailsCooperation != null) {
				VideoModel videoModel = getCurrentPlayVideoModel();
				List<Moment> recommendRelList = new ArrayList<Moment>();
				for (CardItem data : datas) {
					if (data.getCardType() == CardType.KgMovieItem) {
						if (videoModel != null) {
							data.setTip(videoModel.getTag());
						}
						recommendRelList.add(data.getVideo());
					}
				}
				mPlayerDetailsCooperation.updateList(recommendRelList);
			}

		} else {
			// Even with no related videos the jump to the comments can run once the comment page
			// is in.
			if (needScrollToCommentArea && commentDataRequestStatus != DATA_REQUEST_INIT) {
				needScrollToCommentArea = false;
				mWorkerHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_COMMENT,
						20);
			}
			setRequestNoDataFlag();
		}
		// Receives datas even when it is null.
		StatisticsDeliver.applyCardStatusList(datas, 4);
	}

	/**
	 * Handles the result of a post: on failure it shows the reason and keeps the dialog; on
	 * success it closes the dialog, puts the new comment or reply into the list right away, and
	 * raises the comment count.
	 */
	private void dealWithSendCommentResult(String rawJsonData,
			boolean isTopLevelComment, String content, String userId,
			CommentBean bean) {
		if (!isAdded()) {
			return;
		}
		boolean isSuccess = false;
		ApiResponse response = CardParser.parseCommentDetail(rawJsonData);
		// Counts as success only when the code is the one this file treats as success, data is
		// present and its result equals 1.
		if (response != null && TextUtils.equals("A0000", response.getCode())
				&& response.getData() != null) {
			isSuccess = ((CommentResponse) response.getData()).getResult() == 1;
		}

		if (!isSuccess) {
			// A network error arrives with null json, and this fallback message is shown whenever
			// there is no response at all.
			String msg = "评论失败,请重试";
			if (response != null) {
				msg = TextUtils.isEmpty(response.getMessage()) ? "评论失败："
						+ response.getCode() : response.getMessage();
			}
			ToastManager.getInstance().show(msg);
			// Lets the dialog leave its sending state so the user can send the same text again.
			addCommentDialog.onSendFailed();
		} else {
			addCommentDialog.clearInput();
			addCommentDialog.dismiss();
			CommentBean lastComment = ((CommentResponse) response
					.getData()).getComment();
			// When posting without login, the identity returned with the new comment is stored in
			// UserSession, and the local card built below reads the same three session fields.
			if (!UserSession.getInstance().isLoggedIn()) {
				if (lastComment != null) {
					UserSession
							.getInstance()
							.setUserToken(
									TextUtils.isEmpty(lastComment.getUserId()) ? ""
											: lastComment.getUserId());
					UserSession
							.getInstance()
							.setUserSign(
									TextUtils.isEmpty(lastComment.getUserAvatar()) ? ""
											: lastComment.getUserAvatar());
					UserSession
							.getInstance()
							.setUserAvatar(
									TextUtils.isEmpty(lastComment.getNickname()) ? ""
											: lastComment.getNickname());
				}
			}

			if (Logger2.isDebug()) {
				Logger2.debug(TAG, "send comment ");
			}

			// A top-level comment becomes a local card; the list is not reloaded from the server.
			if (isTopLevelComment) {
				CommentBean comment = new CommentBean();
				comment.setUserId(UserSession.getInstance().getUserToken());
				comment.setUserAvatar(UserSession.getInstance().getUserSign());
				comment.setNickname(UserSession.getInstance().getUserAvatar());
				comment.setContent(content);
				comment.setCreateTime(TimeUtils.formatTime(
						System.currentTimeMillis(),
						System.currentTimeMillis()));
				if (lastComment != null) {
					comment.setCommentId(lastComment.getCommentId());
				}
				CardItem commentCard = new CardItem(CardType.Comment, null);
				commentCard.setComment(comment);

				List<CardItem> allCardList = mCardAdapter.getItems();
				int commentIndex = -1;

				// Finds the first Comment card; the new one goes in front of it, so it shows
				// first, which matches the "latest" sort sent by requestComment.
				for (int i = 0, len = allCardList.size(); i < len; i++) {
					if (allCardList.get(i).getCardType() == CardType.Comment) {
						commentIndex = i;
						break;
					}
				}

				if (commentIndex != -1) {
					allCardList.add(commentIndex, commentCard);
					mCardAdapter.notifyDataSetChanged();
				} else {
					// First comment on this video: the divider is added too, because
					// dealWithCommentResult removed it when the list was empty.
					List<CardItem> fillItemList = new ArrayList<CardItem>();
					fillItemList.add(new CardItem(CardType.BlockHeader,
							BlockType.SplitLine));
					fillItemList.add(commentCard);
					mCardAdapter.appendItems(fillItemList);
				}

			} else {
				// A reply goes to the front of the parent comment's reply list in place; bean is
				// the parent captured when the post was sent.
				CommentReplyData replyData = new CommentReplyData();
				replyData.setUserId(UserSession.getInstance().getUserToken());
				replyData.setUserAvatar(UserSession.getInstance().getUserSign());
				replyData.setNickname(UserSession.getInstance().getUserAvatar());
				replyData.setContent(content);
				// userId here carries the replyName that sendComment passed into
				// CommentSendCallback.
				replyData.setReplyUserName(userId);
				replyData.setCreateTime(TimeUtils.formatTime(System.currentTimeMillis(),
						System.currentTimeMillis()));
				replyData.setReplyCmtId(bean.getCommentId());
				if (lastComment != null) {
					replyData.setCommentId(lastComment.getCommentId());
				}

				if (bean.getReplyList() == null) {
					bean.setReplyList(new ArrayList<CommentReplyData>());
				}
				bean.getReplyList().add(0, replyData);
				mCardAdapter.notifyDataSetChanged();
			}

			ToastManager.getInstance().show(
					getActivity(),
					getResources().getString(
							R.string.kg_send_comment_ok));

			// A null id raises only the video's comment count; increaseCommentReply returns at
			// once for an empty id.
			increaseCommentCount(null);

			PlaybackStats.getInstance().markCommented();

			if (mVideoModel != null ) {
				StatisticsManager.getInstance().reportCommentPost(
						mVideoModel.getKey(), mVideoModel.getShareUrl(),mVideoModel.getReferer());

			}
		}
	}

	/**
	 * Handles the video-info response: it fills the like and comment counters, copies page data
	 * into the parsed item, tells the host player, binds the header and shows or releases the ad.
	 * A failure clears the counters and counts toward the no-data retry.
	 */
	private void dealWithVideoInfoData(String rawJsonData) {
		if (!isAdded()) {
			return;
		}

		// Offline fallback; slot 0 of the saved files holds the video-info json.
		if (PlayerExtrasBusiness.isTsDisabled()
				&& TextUtils.isEmpty(rawJsonData) && mVideoModel != null
				&& !TextUtils.isEmpty(mVideoModel.getKey())) {
			String[] json = AppHelper.getDownloadFiles(mVideoModel.getKey());
			if (json != null && json.length > 0) {
				rawJsonData = json[0];
			}
		}

		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "处理顺序", "dealWithVideoInfoData " + rawJsonData);
		}

		mKgVideoItem = CardParser.parseVideoInfo(rawJsonData);

		if (mKgVideoItem != null && mKgVideoItem.getVideo() != null) {
			// A count that is empty or exactly "0" hides the label instead of showing a zero.
			if (!TextUtils.isEmpty(mKgVideoItem.getVideo().getCommentNum())
					&& !TextUtils.equals("0",
							mKgVideoItem.getVideo().getCommentNum())) {
				movie_comment_tx.setText(NumberFormatUtil.formatCount(AppContext.getContext(),
						mKgVideoItem.getVideo().getCommentNum()));
				movie_comment_tx.setVisibility(View.VISIBLE);
			} else {
				movie_comment_tx.setText("");
				movie_comment_tx.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mKgVideoItem.getVideo().getFavoriteNum())
					&& !TextUtils.equals("0",
							mKgVideoItem.getVideo().getFavoriteNum())) {
				movie_like_tx.setText(mKgVideoItem.getVideo().getFavoriteNum());
				movie_like_tx.setVisibility(View.VISIBLE);
			} else {
				movie_like_tx.setText("");
				movie_like_tx.setVisibility(View.GONE);
			}

			// The like icon is selected only when relation data exists and says favorite.
			movie_like_img
					.setSelected(mKgVideoItem.getRelation() != null
							&& mKgVideoItem.getRelation().isFavorite());

			if (mVideoModel != null && mKgVideoItem != null
					&& mKgVideoItem.getVideo() != null) {
				// The parsed item takes the progress, page url and referer of the model, so the
				// host gets them with onItemSelected.
				mKgVideoItem.getVideo().setPosition(mVideoModel.getProgress());
				mKgVideoItem.getVideo().setExtraA(mVideoModel.getPageUrl());
				mKgVideoItem.getVideo().setExtraB(mVideoModel.getReferer());
			}

			// For progress 9 or 10 the model is filled from the server data, including the fields
			// that showShareDialog later reads, and the host is asked to refresh.
			if (mVideoModel != null && (mVideoModel.getProgress() == 9
					|| mVideoModel.getProgress() == 10)) {
				mVideoModel.setSourceUrl(mKgVideoItem.getVideo().getLogo());
				mVideoModel.setCover(mKgVideoItem.getVideo().getTitle());
                mVideoModel.setPoster(mKgVideoItem.getVideo().getSummary());
				mVideoModel.setSubtitle(mKgVideoItem.getVideo().getCateId());
				mVideoModel.setUserId(mKgVideoItem.getVideo().getUserId());

				mVideoModel.setFollowState(mKgVideoItem.getRelation() != null && mKgVideoItem.getRelation().isFollow() ? 1
						: 0);

				if (mPlayerDetailsCooperation != null) {
					mPlayerDetailsCooperation.onRefresh();
				}
			}

			if (mPlayerDetailsCooperation != null) {
				mPlayerDetailsCooperation.onItemSelected(mKgVideoItem);
			}

		} else {
			movie_comment_tx.setText("");
			movie_comment_tx.setVisibility(View.GONE);

			movie_like_tx.setText("");
			movie_like_tx.setVisibility(View.GONE);

			movie_like_img.setSelected(false);
			setRequestNoDataFlag();
		}
		// Called even after a failure, with a null item.
		mHeaderView.bindData(mKgVideoItem, mVideoModel);

		if (mPlayerDetailsCooperation != null) {
			// The ad comes from the host; with no host or no ad the header releases any ad it
			// still shows.
			AdInfo ad = mPlayerDetailsCooperation.getDetail();
			if (ad != null) {
				showPlayAd(ad);
			} else {
				mHeaderView.releaseAd();
			}
		} else {
			mHeaderView.releaseAd();
		}

		// Hides the loading tip whether or not parsing succeeded.
		mTips.showTip(Tips.TipType.HideTip);
		if (PlayerExtrasBusiness.returnToMainPending) {
			StatisticsManager.getInstance().reportAppStartFinish();
		}
	}

	/**
	 * Opens the comment details page for a comment card unless the fragment is paused or the card
	 * has no comment.
	 */
	private void detailsshowCommentDetails(CardItem cardDataItem) {
		if (isInBackground) {
			if (Logger2.isDebug()) {
				Logger2.warn(TAG,
						"in background,so we ignore show comment details command");
			}
			return;
		}

		if (cardDataItem == null || cardDataItem.getComment() == null) {
			return;
		}

		if (mPlayerDetailsCooperation != null) {
			mPlayerDetailsCooperation.setLoading(false);
		}

		// Opening the details page cancels a pending "show the comment box after login" request.
		isNeedShowCommentInputDialogAfterLogin = false;

		// The returned instance is kept so later calls reuse it and keyBack and isAllowAutoPlay
		// can check whether it is showing.
		commentDetailsFragment = overrideRequestShowCommentDetails(cardDataItem,
				this, commentDetailsFragment, mVideoModel.getKey(), mVideoModel.getShareUrl(), mVideoModel.getSubtitle(), mVideoModel.getReferer(),this);
	}

	/**
	 * Toggles the like of the loaded video. The count, icon and relation flag change at once
	 * without waiting for the server; in async mode the server result only produces a toast
	 * through the favorite listeners.
	 */
	private void executeToggleLike() {
		if (mKgVideoItem == null || mKgVideoItem.getRelation() == null
				|| mKgVideoItem.getVideo() == null) {
			return;
		}

		boolean oldStatus = mKgVideoItem == null ? false : mKgVideoItem.getRelation()
				.isFavorite();
		boolean isFavoriteAction = !oldStatus;

		// A fresh model carrying only the fields that PlayerExtrasBusiness needs for the report,
		// filled from the parsed video, so mVideoModel is not changed.
		VideoModel videoModel = new VideoModel(VideoType.OnlineVideo);
		videoModel.setKey(mKgVideoItem.getVideo().getVideoId());
		videoModel.setShareUrl(mKgVideoItem.getVideo().getContentId());
		videoModel.setTitle(mKgVideoItem.getVideo().getTitle());
		videoModel.setUserId(mKgVideoItem.getVideo().getUserId());
		videoModel.setTag(mVideoModel != null ? mVideoModel.getTag() : "");

		if (AppHelper.useAsyncFavorite()) {
			PlayerExtrasBusiness.reportRecommendActionAsync(videoModel,
					isFavoriteAction, 
					isFavoriteAction ? addFaverListener : delFaverListener,
					isFavoriteAction ? addErrorListener : delErrorListener);
		} else {
			PlayerExtrasBusiness.reportRecommendAction(videoModel,
					isFavoriteAction);
		}

		try {
			// Example: "12" while not liked becomes 13 and the icon turns on. If the count can't
			// be parsed, the label and icon are left as they were, but the relation flag below
			// still flips.
			int likeCount = Integer
					.parseInt(mKgVideoItem.getVideo().getFavoriteNum());
			if (oldStatus) {
				likeCount -= 1;
			} else {
				likeCount += 1;
			}
			mKgVideoItem.getVideo().setFavoriteNum(
					String.valueOf(likeCount));
			movie_like_tx.setText(NumberFormatUtil.formatCount(AppContext.getContext(),
					mKgVideoItem.getVideo().getFavoriteNum()));
			movie_like_img.setSelected(!oldStatus);
		} catch (Exception e) {
			;
		}

		mKgVideoItem.getRelation().setFavorite(!oldStatus);

		CollectionChangeEvent event = new CollectionChangeEvent(isFavoriteAction,
				mKgVideoItem.getVideo().getVideoId());
		// source 1 marks the event as coming from this page; onFavoriteEvent skips events with
		// that source, so the count is not changed twice.
		event.source = 1;
		EventBus.getDefault().post(event);

		PlaybackStats.getInstance().setFavorited(isFavoriteAction);

		if (mVideoModel != null) {
			StatisticsManager
					.getInstance()
					.reportFavoriteClick(2, mVideoModel.getKey(),
			        		mVideoModel.getReferer(), mVideoModel.getShareUrl(), isFavoriteAction,
							mVideoModel.getPageUrl(), mVideoModel.getProgress());
		}
	}

	/**
	 * Returns an adapter index, not a ListView position. The list has mHeaderView added as a
	 * header, so list position = adapter index + 1. Example: items [movie, movie, split line,
	 * comment] give 3, or 4 with includeHeader. Shifting by one for the header never makes the
	 * result negative. Returns -1 only when the adapter is missing or empty.
	 */
	private int findCommentPosition(boolean includeHeader) {
		int result = -1;
		if (mCardAdapter != null) {
			List<CardItem> allCardList = mCardAdapter.getItems();
			if (allCardList != null && !allCardList.isEmpty()) {
				int commentIndex = -1;

				// Walks the adapter items and stops at the first Comment card, counting from 0.
				for (CardItem data : allCardList) {
					commentIndex++;
					if (data.getCardType() == CardType.Comment) {
						break;
					}
				}
				if (commentIndex >= 0 && includeHeader) {
					commentIndex = commentIndex + 1;
				}
				result = commentIndex;
			}
		}
		return result;
	}

	/**
	 * Rebinds only the on-screen row that shows this exact CardItem instance, found by reference,
	 * instead of refreshing the whole list. If the card is off screen nothing happens here; the
	 * already changed item is shown when its row is bound again.
	 */
	public static void findSpecialCardItemViewAndUpdate(ListView listView,
			CardItem newCardItem) {
		if (newCardItem == null) {
			return;
		}

		int startPosition = listView.getFirstVisiblePosition();
		// lastPosition becomes the child index of the last visible row, because getChildAt counts
		// only the rows that are attached.
		int lastPosition = listView.getLastVisiblePosition() - startPosition;
		for (int i = 0; i <= lastPosition; i++) {
			View child = listView.getChildAt(i);
			if (child instanceof PositionedCardView) {
				if (newCardItem == ((PositionedCardView) child)
						.getCardDataItem()) {
					((PositionedCardView) child).bindCardData(newCardItem);
					return;
				}
			}
		}
	}

	/**
	 * Returns the first Comment or CommentHot card whose comment id equals cmtId, or null. A card
	 * of those types is expected to carry a comment.
	 */
	public static CardItem findSpecialCommentCardItemByCmtId(
			CardAdapter cardAdapter, String cmtId) {
		List<CardItem> allCardList = cardAdapter.getItems();
		if (allCardList != null) {
			for (CardItem data : allCardList) {
				if (data.getCardType() == CardType.CommentHot
						|| data.getCardType() == CardType.Comment) {
					if (TextUtils.equals(cmtId, data.getComment().getCommentId())) {
						return data;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Asks the host's data center for the video now playing; returns null and logs when there is
	 * no host yet.
	 */
	private VideoModel getCurrentPlayVideoModel() {
		VideoModel videoModel = null;

		if (mPlayerDetailsCooperation != null) {
			PlayDataCenter dataCenter = mPlayerDetailsCooperation
					.getDataCenter();
			videoModel = dataCenter.getPlayingVideo();
		} else {
			Log.w("emptyDetail", "getCurrentPlayVideoModel  null ");
		}

		return videoModel;
	}

	/**
	 * Adds one to the reply count of the comment card with this id and redraws its row. Example:
	 * "3" becomes "4", and a count that can't be parsed counts as 0 and becomes "1".
	 */
	private void increaseCommentReply(String cmtId) {
		if (TextUtils.isEmpty(cmtId)) {
			return;
		}

		CardItem cardItem = findSpecialCommentCardItemByCmtId(mCardAdapter,
				cmtId);

		if (cardItem != null) {
			int count;
			try {
				count = Integer.parseInt(cardItem
						.getComment().getReplyCount());
			} catch (Exception e) {
				count = 0;
			}
			count++;
			cardItem.getComment().setReplyCount(
					String.valueOf(count));
			findSpecialCardItemViewAndUpdate(mListView, cardItem);
		}
	}

	/**
	 * Autoplay of the next video is allowed only while no share dialog, comment dialog or comment
	 * details page is showing.
	 */
	private boolean isAllowAutoPlay() {
		return !(shareDialog != null && shareDialog.isShowing())
				&& !(addCommentDialog != null && addCommentDialog.isShowing())
				&& !(commentDetailsFragment != null && !commentDetailsFragment
						.isHidden()) && isTop();
	}

	private boolean isTop() {
		return true;
	}

	/**
	 * Switches the page to a related video the user tapped: it needs network, resets both request
	 * statuses, loads the new details and asks the host to play it.
	 */
	private void overrideExecutePlay(Moment item) {
		if (item == null) {
			return;
		}

		if (PlayerExtrasBusiness.checkNetworkAvailable(true)) {
			needScrollToCommentArea = false;
			recommendDataRequestStatus = DATA_REQUEST_INIT;
			commentDataRequestStatus = DATA_REQUEST_INIT;

			// If no model can be built from the item, the page stays on the current video.
			VideoModel videoModel = CardEventHandler.createVideoModel(
					getActivity(), false, item);

			if (videoModel != null) {
				clean();
				if (mVideoModel != null) {
					// The new model takes over the tag of the old one, so the reports and tips for
					// the related video keep the same tag.
					videoModel.setTag(mVideoModel.getTag());
				}
				setDetailData(videoModel);
				requestData();

				// Static flag on the player tip layer, set before the host starts playback.
				UiPlayerTipLayer.skipNetTip = true;
				if (mPlayerDetailsCooperation != null) {
					mPlayerDetailsCooperation.onItemPlay(item, videoModel);
				}

				if (addCommentDialog != null) {
					addCommentDialog.clearInput();
				}
			}
		}
	}

	/**
	 * Shows the comment details page for a card inside this fragment's child container and returns
	 * the instance to keep. It reuses the passed instance, or the one found by tag after
	 * recreation, and only then creates a new one.
	 */
	public static CommentDetailsFragment overrideRequestShowCommentDetails(
			CardItem cardDataItem, Fragment parentFragment,
			CommentDetailsFragment commentDetailsFragment, String videoId, String contentId, String subtitle, String referer,
			CommentCallback commentCallback) {

		// The child fragment manager ties the details page to the parent fragment, so it goes away
		// with it.
		FragmentManager fragmentManager = parentFragment
				.getChildFragmentManager();
		if (commentDetailsFragment == null) {
			Fragment fragment = fragmentManager
					.findFragmentByTag(TAG_COMMENT_FRAGMENT);
			if (fragment instanceof CommentDetailsFragment) {
				commentDetailsFragment = (CommentDetailsFragment) fragment;
			}
		}
		if (commentDetailsFragment == null) {
			commentDetailsFragment = new CommentDetailsFragment();
			commentDetailsFragment.setCommentBean(cardDataItem, videoId, contentId, subtitle, referer, commentCallback);

			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.bottom_enter,
					R.anim.bottom_exit);
			// replace puts the new page in player_detail_comment_container under
			// TAG_COMMENT_FRAGMENT, which is the tag the lookup above searches.
			transaction.replace(R.id.player_detail_comment_container,
					commentDetailsFragment, TAG_COMMENT_FRAGMENT);
			transaction.commit();

		} else {
			commentDetailsFragment.setCommentBean(cardDataItem, videoId, contentId, subtitle, referer, commentCallback);

			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.bottom_enter,
					R.anim.bottom_exit);
			// An existing page is given the new comment, then shown again with the same slide
			// animation.
			transaction.show(commentDetailsFragment);
			transaction.commit();
		}

		return commentDetailsFragment;
	}

	/**
	 * Sends a comment vote for a Comment, CommentHot or CommentReply card: op is 1 when the card
	 * is marked supported and -1 otherwise. Any other card type, or an empty id, sends nothing.
	 */
	public static void overrideRequestSupportComment(CardItem cardItem,
			String videoId, String contentId,
			CommentDetailsFragment commentDetailsFragment) {
		String cmtId = null;
		int chatType = 0;

		if (cardItem.getCardType() == CardType.Comment
				|| cardItem.getCardType() == CardType.CommentHot) {
			cmtId = cardItem.getComment().getCommentId();
			chatType = cardItem.getComment().isSupported() ? 1 : -1;
		} else if (cardItem.getCardType() == CardType.CommentReply) {
			cmtId = cardItem.getCommentModel().getReplyCmtId();
			chatType = cardItem.getCommentModel().isSupported() ? 1 : -1;
		}

		if (TextUtils.isEmpty(cmtId)) {
			Logger2.warn(TAG, "send comment support but cmt id is empty !!!");
			return;
		}

		// The details page, if present, is updated before the request goes out.
		if (commentDetailsFragment != null) {
			commentDetailsFragment.supportOr(cmtId, chatType == 1);
		}

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cmtId", cmtId);
		data.put("op", String.valueOf(chatType));
		data.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
		data.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
		// The request has no listeners and no VOLLEY_TAG, so its result is ignored and cancelAll
		// in this fragment does not drop it.
		com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
				ApiUrls.COMMENT_SUPPORT_URL, data, null, null);
		RequestManager.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Loads the comment page given by commentPage, 10 per page, newest first; the tagged request
	 * is cancelled when the page switches video or its view is destroyed.
	 */
	private void requestComment(String videoId, String contentId, int type) {

		HashMap<String, String> data = new HashMap<String, String>();
		// Missing ids are sent as empty strings, as in every request in this file.
		data.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
		data.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
		data.put("source", String.valueOf(type));
		data.put("page", String.valueOf(commentPage));
		data.put("size", "10");
		data.put("sort", "latest");

		String url = ApiUrls.COMMENT_LIST_URL;

		CommentResponseListener listener = new CommentResponseListener();
		com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
				url, data, listener, listener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Starts a full load for mVideoModel. Cancelling the tag first stops late responses for the
	 * previous video from landing in the list that clean() just emptied.
	 */
	private void requestData() {
		if (mVideoModel == null) {
			if (Logger2.isDebug()) {
				Logger2.warn(TAG, "videoMode is null !!!");
			}
			return;
		}

		clean();

		RequestManager.getInstance().getRequestQueue().cancelAll(VOLLEY_TAG);

		// The three requests run side by side, and the order in which their handlers run is not
		// fixed.
		requestVideoInfo(mVideoModel.getKey(), mVideoModel.getShareUrl(),
				mVideoModel.getProgress());
		requestRecommend(mVideoModel.getKey(),mVideoModel.getShareUrl(),
				mVideoModel.getProgress());
		requestComment(mVideoModel.getKey(),mVideoModel.getShareUrl(),
				mVideoModel.getProgress());
	}

	private void requestRecommend(String videoId, String contentId, int type) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
		data.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
		data.put("source", String.valueOf(type));

		String url = ApiUrls.RECOMMEND_URL;

		RecommendResponseListener listener = new RecommendResponseListener();
		com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
				url, data, listener, listener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Retries after an error: video info is always requested again, but related videos and
	 * comments only if their last request failed.
	 */
	private void requestRetryGetVideoInfo() {
		mHeaderView.showLoading();
		requestVideoInfo(mVideoModel.getKey(), mVideoModel.getShareUrl(),
				mVideoModel.getProgress());
		if (recommendDataRequestStatus == DATA_REQUEST_FINISH_FAIL) {
			requestRecommend(mVideoModel.getKey(), mVideoModel.getShareUrl(),
					mVideoModel.getProgress());
		}
		if (commentDataRequestStatus == DATA_REQUEST_FINISH_FAIL) {
			requestComment(mVideoModel.getKey(),mVideoModel.getShareUrl(),
					mVideoModel.getProgress());
		}
	}

	private void requestVideoInfo(String videoId, String contentId, int type) {
		Logger2.debug(TAG, "requestVideoInfo videoId = " + videoId);

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
		data.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
		data.put("source", String.valueOf(type));

		String url = ApiUrls.VIDEO_INFO_URL;

		VideoInfoResponseListener listener = new VideoInfoResponseListener();
		com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
				url, data, listener, listener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Jumps back to the top of the list and clears the comment-scroll flag so the next tap on the
	 * comment button scrolls down again.
	 */
	private void resetListView() {
		if (mListView != null) {
			mListView.setSelection(0);
			mListView.scrollTo(0, 0);
			isCommentAreaScroll = false;
		}
	}

	private void scrollToComment() {
		// Uses the position with the header counted, because setSelection takes list positions.
		int commentIndex = findCommentPosition(true);
		if (commentIndex >= 0) {
			mListView.setSelection(commentIndex);
			// Adds a one-time extra offset of half the margin_86 size; a touch scroll or
			// resetListView clears the flag so the offset can be applied again.
			if (!isCommentAreaScroll) {
				mListView.scrollTo(0, (mListView.getScrollY() + (int) getResources()
						.getDimension(R.dimen.margin_86) / 2));
				isCommentAreaScroll = true;
			}
		}

		//埋点标记，如果执行此方法，说明已经开始经过了看评论按钮
		PlaybackStats.getInstance().markViewCommented();
	}

	/**
	 * Posts the dialog text as a new comment or a reply, depending on the target cached by
	 * showInputCommentDialog; the result goes to CommentSendCallback.
	 */
	private void sendComment(String content) {
		// send net request

		if (!AppHelper.isGuestCommentEnabled() && !UserSession.getInstance().isLoggedIn()) {
			LoginHelper.startLogin(getActivity());
			mCacheCommentForWaitUserLoginBack = content;
			// login first
			return;
		}

		if (mVideoModel == null) {
			return;
		}

		mCacheCommentForWaitUserLoginBack = null;

		CommentBean lastComment = null;
		// Example: tapping the comment bar caches two nulls, so the post is top-level and cmtId
		// stays empty; replying to a card makes cmtId that card's comment id.
		boolean isTopLevelComment = mCacheCardEventParams == null
				&& mCacheCardDataItem == null;

		// The comment from the event parameters wins over the card's own comment.
		if (mCacheCardEventParams != null) {
			lastComment = mCacheCardEventParams.getComment();
		}
		if (lastComment == null && mCacheCardDataItem != null) {
			lastComment = mCacheCardDataItem.getComment();
		}

		String cmtId = null;
		if (!isTopLevelComment) {
			if (lastComment == null) {
				Logger2.warn(TAG, "send comment but cmt bean is empty !!!");
				return;
			}
			cmtId = lastComment.getCommentId();
		}

		String replyUserId = null, replyName = null, cmtIdReal = null;
		// Only a reply to a reply fills these, taken from the reply data of the tapped card.
		if (mCacheCardDataItem != null
				&& mCacheCardDataItem.getCardType() == CardType.CommentReply) {
			CommentReplyData replyData = mCacheCardDataItem.getCommentModel();
			replyUserId = replyData.getUserId();
			replyName = replyData.getNickname();
			cmtIdReal = replyData.getCommentId();
		}

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cmtId", TextUtils.isEmpty(cmtId) ? "" : cmtId);
		data.put("videoId", TextUtils.isEmpty(mVideoModel.getKey()) ? ""
				: mVideoModel.getKey());
		data.put("contentId", TextUtils.isEmpty(mVideoModel.getShareUrl()) ? ""
				: mVideoModel.getShareUrl());
		data.put("recType", TextUtils.isEmpty(mVideoModel.getTag()) ? ""
				: mVideoModel.getTag());
		data.put("comment", content);
		data.put("replyUserId", TextUtils.isEmpty(replyUserId) ? "" : replyUserId);
		data.put("replyCmtIdReal", TextUtils.isEmpty(cmtIdReal) ? "" : cmtIdReal);

		String url = ApiUrls.SEND_COMMENT_URL;
		// The listener keeps the target of this post, so opening the dialog for another target
		// before the response arrives does not change where the result goes.
		CommentSendCallback listener = new CommentSendCallback(isTopLevelComment,
				content, replyName, lastComment);
		com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
				url, data, listener, listener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance().getRequestQueue().add(request);
	}

	private void sendMessage4FavoriteStatus() {

	}

	/**
	 * Only stores the model; no request starts here.
	 */
	private void setDetailData(VideoModel videoModel) {
		Log.d("emptyDetail", "setDetailData " + videoModel);

		if (mVideoModel != videoModel) {
			mVideoModel = videoModel;
		}
	}

	/**
	 * Each empty result adds one. Example: video info fails, then related videos and the first
	 * comment page come back empty; the third call returns 3, and the flag and retry view are set.
	 * Any later call returns 4 or more, so the retry view is shown once per load.
	 */
	private void setRequestNoDataFlag() {
		if (mCurrentRequestThreadId.incrementAndGet() == REQUEST_DATA_THREAD_TOTAL) {
			isRequestNoData = true;
			if (mListView != null) {
				mListView.showRetry(this);
			}
		}
	}

	/**
	 * Opens the comment box for a top-level comment, when both arguments are null, or for a reply.
	 * Without network nothing opens, and a logged-out user is sent to login first.
	 */
	private void showInputCommentDialog(CardItem cardDataItem,
			CardEventItem cardEventParams) {
		if (!PlayerExtrasBusiness.checkNetworkAvailable(true)) {
			return;
		}

		// Stored before the login check so sendComment still knows the target after the dialog
		// opens following login.
		this.mCacheCardDataItem = cardDataItem;
		this.mCacheCardEventParams = cardEventParams;

		// One dialog is created per fragment and reused.
		if (addCommentDialog == null) {
			addCommentDialog = new CommentDialog(getActivity());
			addCommentDialog.setCommentInputListener(new CommentDialogListener());
		}
		addCommentDialog.setReplyMode(cardDataItem != null);

		if (!UserSession.getInstance().isLoggedIn()) {
			LoginHelper.startLogin(getActivity());
			isNeedShowCommentInputDialogAfterLogin = true;
		} else {
			addCommentDialog.show();

			if (mVideoModel != null) {
				StatisticsManager.getInstance().reportCommentShow(mVideoModel);
			}

			if (mPlayerDetailsCooperation != null) {
				mPlayerDetailsCooperation.setLoading(false);
			}
		}
	}

	/**
	 * Builds the share data from the video model and opens the share dialog, unless
	 * AppHelper.interceptShare takes the share first; a model without a key does nothing.
	 */
	private void showShareDialog(VideoModel videoModel) {
		if (videoModel == null || TextUtils.isEmpty(videoModel.getKey())){
			return;
		}

		ShareData shareData = new ShareData();
		shareData.videoId = videoModel.getKey();
		shareData.shareVideoId = videoModel.getKey();
		shareData.contentId = videoModel.getShareUrl();
		shareData.impressionId = videoModel.getPageUrl();
		shareData.source = videoModel.getProgress();
		shareData.cateId = videoModel.getSubtitle();
		shareData.channelId = videoModel.getReferer();
		// Title, image and description come from the model fields that dealWithVideoInfoData fills
		// from the server data.
		shareData.title = videoModel.getCover();
		shareData.imageUrl = videoModel.getSourceUrl();
		shareData.description = videoModel.getPoster();
		shareData.shareType = 0;
		shareData.shareFrom = 2;
		shareData.showReport = false;
		shareData.showDelete = false;
		shareData.showFavorite = false;

		StatisticsManager.getInstance().reportShareClickShareBtn(shareData, videoModel.getTag());

		if (!AppHelper.interceptShare(getContext(), shareData)) {
			// A new dialog is made on each share; keeping it in shareDialog lets isAllowAutoPlay
			// see whether it is showing.
			shareDialog = new ShareDialog((Activity)getContext(), shareData);
			shareDialog.setDismissListener(this);
			shareDialog.show();

			if (mPlayerDetailsCooperation != null) {
				mPlayerDetailsCooperation.setLoading(false);
			}
		}
	}

	@Override
	public boolean allowAutoPlayNextVideo() {
		boolean isAllow = isAllowAutoPlay();

		Logger2.info(TAG,  " checkCanAutoPlay allowAutoPlayNextVideo  : " + laseScrollState);

		// While the list is being touched or flung, a state other than idle (0), the next video
		// does not autoplay.
		if (laseScrollState != 0) {
			return false;
		} else {
			return isAllow;
		}
	}

	@Override
	public void checkCommentPosition() {
		// One-shot: the static flag is cleared before the scroll.
		if (needScrollToCommentArea) {
			needScrollToCommentArea = false;
			scrollToComment();
		}
	}

	@Override
	public void closePlayAd() {
		if ( mHeaderView != null) {
			mHeaderView.releaseAd();
		}
	}

	/**
	 * Handles the codes this fragment posts on mWorkerHandler; MSG_SHOW_TIPS is accepted but does
	 * nothing.
	 */
	@Override
	protected void handleMessageImpl(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_TIPS:
			break;
		case MSG_SCROLL_TO_COMMENT:
			scrollToComment();
			break;
		case MSG_SHOW_COMMENT_INPUT_DIALOG:
			// Posted by dealWithCommentResult when a jump to the comments was asked for and there
			// are none.
			showInputCommentDialog(null, null);
			break;
		case ADD_FAVORITE_SUCCESS:
			ToastManager.getInstance().show(getActivity(), "已添加到稍后观看");
			break;
		case ADD_FAVORITE_FAILED:
			ToastManager.getInstance().show(getActivity(), "添加到稍后观看失败");
			break;
		case DEL_FAVORITE_SUCCESS:
			ToastManager.getInstance().show(getActivity(), "已移出稍后观看");
			break;
		case DEL_FAVORITE_FAILED:
			ToastManager.getInstance().show(getActivity(), "移出稍后观看失败");
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one to the video's comment count, tells other screens through CommentEvent and, for a
	 * non-empty id, adds one to that comment's reply count. Example: "7" becomes 8, and a count
	 * that can't be parsed becomes 1.
	 */
	@Override
	public void increaseCommentCount(String commentCmtId) {
		if (mKgVideoItem != null && mKgVideoItem.getVideo() != null) {
			int count;
			try {
				count = Integer.parseInt(mKgVideoItem.getVideo().getCommentNum());
			} catch (Exception e) {
				count = 0;
			}
			count++;
			mKgVideoItem.getVideo().setCommentNum(String.valueOf(count));
			movie_comment_tx.setText(NumberFormatUtil.formatCount(AppContext.getContext(),
					String.valueOf(count)));

			CommentEvent event = new CommentEvent(true,commentCmtId, mKgVideoItem.getVideo().getVideoId());
			EventBus.getDefault().post(event);

			increaseCommentReply(commentCmtId);
		}
	}

	@Override
	public boolean keyBack() {
		if (commentDetailsFragment != null && !commentDetailsFragment.isHidden()) {
			commentDetailsFragment.hideSelf();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Drops a second tap within 200 ms of the last one.
		if (System.currentTimeMillis() - lastClickTime < 200) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		if (v.getId() == R.id.comment_input_tx) {
			showInputCommentDialog(null, null);
		} else if (v.getId() == R.id.movie_comment_container_area) {
			// 如果没有任何评论则弹出输入框进行评论
			if (mCardAdapter.getItemByType(CardType.Comment) == null) {
				showInputCommentDialog(null, null);
			} else {
				// The list is already at the comments when the first visible list position equals
				// the comment index plus one for the header. Example: comment at index 3 and first
				// visible position 4 brings the list back to the top.
				int currentFirstPosition = mListView.getFirstVisiblePosition();
				int commentItemIndex = findCommentPosition(false);

				if (isCommentAreaScroll
						|| commentItemIndex < 0
						|| commentItemIndex + 1 == currentFirstPosition) {
					resetListView();
				} else {
					scrollToComment();
				}
			}

		} else if (v.getId() == R.id.movie_share_img) {
			showShareDialog(mVideoModel);
		} else if (v.getId() == R.id.movie_favorite_container_area) {
			executeToggleLike();
		} else if (isRequestNoData) {
			requestData();
		} else {
			showInputCommentDialog(null, null);
		}

	}

	/**
	 * Inflates the view once and keeps it in mView, so a later call reuses the same views, list
	 * and adapter without reloading. The EventBus register call here is paired with the unregister
	 * call in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.kg_v1_play_details_fragment,
					container, false);

			mHeaderView = (KgUIPlayerDetailsHeaderView) LayoutInflater
					.from(getContext()).inflate(
							R.layout.kg_v1_player_details_header_view, null);
			mHeaderView.setCallback(this);

			mListView = (RefreshListView) mView
					.findViewById(R.id.player_details_refresh_list_view);
			mListView.setOnScrollListener(new ScrollStateListener());
			// The header is added before setAdapter below.
			mListView.addHeaderView(mHeaderView, null, true);

			comment_input_tx = (TextView) mView
					.findViewById(R.id.comment_input_tx);
			comment_input_tx.setOnClickListener(this);

			movie_comment_tx = (TextView) mView
					.findViewById(R.id.movie_comment_tx);
			mView.findViewById(R.id.movie_comment_container_area)
					.setOnClickListener(this);

			movie_share_img = (ImageView) mView
					.findViewById(R.id.movie_share_img);
			movie_share_img.setOnClickListener(this);

			movieLikeArea = mView.findViewById(R.id.movie_favorite_container_area);
			movie_like_tx = (TextView) mView.findViewById(R.id.movie_like_tx);
			movie_like_img = (ImageView) mView
					.findViewById(R.id.movie_favorite_img);

			if (AppHelper.isLikeHidden()) {
				movieLikeArea.setVisibility(View.GONE);
			} else {
				movieLikeArea.setOnClickListener(this);
			}

			comment_input_area = mView.findViewById(R.id.comment_input_area);
			// Hidden until the first comment page has been handled.
			comment_input_area.setVisibility(View.GONE);

			mTips = (Tips) mView.findViewById(R.id.play_details_tips);
			mTips.setStyle(true);

			mCardEventImpl = new CardEventImpl(getActivity());

			mCardAdapter = new CardAdapter(getActivity(), mCardEventImpl);

			mListView.setAdapter(mCardAdapter);

			mListView.setPullUpListener(this);
			mListView.setActive(false);

			// The first video comes from the host's data center; its like count and favorite flag
			// fill the bar before any response arrives.
			if (mPlayerDetailsCooperation != null) {
				mVideoModel = mPlayerDetailsCooperation.getDataCenter()
						.getCurrentVideo();
			}
			if (mVideoModel != null) {
				if (!TextUtils.isEmpty(mVideoModel.likeCount)
						&& !TextUtils.equals("0", mVideoModel.likeCount)) {
					movie_like_tx.setText(NumberFormatUtil.formatCount(AppContext.getContext(),
							mVideoModel.likeCount));
					movie_like_tx.setVisibility(View.VISIBLE);
				} else {
					movie_like_tx.setText("");
					movie_like_tx.setVisibility(View.GONE);
				}

				movie_like_img.setSelected(mVideoModel.favorite);
			}

			// With neither a video nor a host, the first load waits for
			// setPlayerDetailsCooperation.
			if (mVideoModel == null && mPlayerDetailsCooperation == null) {
				shouldAutoRequestDataWhenGetCallBack = true;
				Log.w("emptyDetail",
						"on create view shouldAutoRequestDataWhenGetCallBack = true");
			} else {
				requestData();
			}
		}

		isCommentAreaScroll = false;

		// A comment details page restored by the fragment manager is removed, because the comment
		// it showed is not restored with it.
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentByTag(TAG_COMMENT_FRAGMENT);

			if (fragment instanceof CommentDetailsFragment) {
				commentDetailsFragment = (CommentDetailsFragment) fragment;

				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.remove(commentDetailsFragment);
				// commitAllowingStateLoss is used because this runs while the view is being
				// recreated from saved state.
				transaction.commitAllowingStateLoss();
				commentDetailsFragment = null;

				Log.w("savedInstanceState", "remove comment details fragment");
			}

		}

		EventBus.getDefault().register(this);

		return mView;
	}

	/**
	 * Dismisses the comment box and stops every pending request and handler message, so no late
	 * response or delayed scroll touches the views. The cached view in mView is kept for the next
	 * onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (addCommentDialog != null) {
			addCommentDialog.dismiss();
		}

		// The static flag is cleared so another instance does not inherit a pending scroll.
		needScrollToCommentArea = false;

		RequestManager.getInstance().getRequestQueue().cancelAll(VOLLEY_TAG);

		mCacheCommentForWaitUserLoginBack = null;

		mWorkerHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDialogDismiss() {

	}

	/**
	 * Updates the header's download button when the event has action type 0 and concerns the video
	 * shown.
	 */
	@Subscribe
	public void onDownLoadEvent(VideoDownLoadEvent event) {
		if (Logger2.isDebug()) {
			Logger2.debug("playerControlLogic", "onEvent " + event);
		}

		if(event.getActionType() == 0
				&& mHeaderView != null && mVideoModel != null
				&& event.getVideoId().equals(mVideoModel.getKey())){
			mHeaderView.setDownloadSelected(event.isSelected());
		}
	}

	@Subscribe
	public void onEventFollow(UpdateFollow event) {
		mHeaderView.onUpdateFollow(event);
	}

	/**
	 * Applies like changes made on other screens to the bar; events with source 1, posted by
	 * executeToggleLike, are skipped. It updates mVideoModel's count, not the parsed item's.
	 * Example: "5" and a favorite event give "6".
	 */
	@Subscribe
	public void onFavoriteEvent(CollectionChangeEvent event) {
		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "event = " + event);
		}

		if (event.source != 1
				&& !TextUtils.isEmpty(event.getVideoId())
				&& mVideoModel != null
				&& TextUtils.equals(mVideoModel.getKey(), event.getVideoId())) {
			int count = 0;
			try {
				count = Integer.parseInt(mVideoModel.likeCount);
			} catch (Exception e) {
				count = 0;
			}
			count = count + (event.isFavorite() ? 1 : -1);

			mVideoModel.likeCount = String.valueOf(count);
			mVideoModel.favorite = event.isFavorite();

			if (!TextUtils.isEmpty(mVideoModel.likeCount)
					&& !TextUtils.equals("0",
							mVideoModel.likeCount)) {
				movie_like_tx.setText(NumberFormatUtil.formatCount(AppContext.getContext(),
						mVideoModel.likeCount));
				movie_like_tx.setVisibility(View.VISIBLE);
			} else {
				movie_like_tx.setText("");
				movie_like_tx.setVisibility(View.GONE);
			}
			movie_like_img.setSelected(mVideoModel.favorite);
		}
	}

	@Override
	public void onHideComment() {

	}

	@Override
	public void onPause() {
		super.onPause();

		isInBackground = true;
	}

	/**
	 * Statuses 0 and 3 only update mVideoModel to the playing video; status 4 reloads the page for
	 * it if it changed.
	 */
	@Override
	public void onPlayerStatusChange(int status) {
		switch (status) {
		case 0:
		case 3:
			setDetailData(getCurrentPlayVideoModel());
			break;
		case 4:
			this.resetAndGetNewContent(false);
			break;
		}

		if (status == 3) {
			sendMessage4FavoriteStatus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mWorkerHandler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, 800);

		isInBackground = false;
	}

	/**
	 * After a login the open comment box refreshes its state, and a box asked for while logged out
	 * is now shown; nothing happens if the dialog was never created.
	 */
	@Subscribe
	public void onUserLoginEvent(UserLoginEvent event) {
		if (Logger2.isDebug()) {
			Logger2.debug(TAG, "event = " + event);
		}

		if (event == UserLoginEvent.USER_LOGIN && addCommentDialog != null) {
			addCommentDialog.refreshLoginState();

			if (isNeedShowCommentInputDialogAfterLogin) {
				isNeedShowCommentInputDialogAfterLogin = false;

				addCommentDialog.show();
				if (mVideoModel != null) {
					StatisticsManager.getInstance().reportCommentShow(mVideoModel);
				}

				if (mPlayerDetailsCooperation != null) {
					mPlayerDetailsCooperation.setLoading(false);
				}
			}
		}
	}

	@Subscribe
	public void onVideoUpDownEvent(VideoUpDownEvent event) {
		// Events with source 1 are skipped, and so are events that arrive before the video info is
		// loaded.
		if (event.source == 1) {
			return;
		}

		if (mKgVideoItem == null || mHeaderView == null) {
			return;
		}

		mHeaderView.onVideoUpDownEvent(event);
	}

	/**
	 * Load-more asks for the page in commentPage, which dealWithCommentResult moves on after each
	 * non-empty page.
	 */
	@Override
	public void requestExecuteLoadingMore() {
		requestComment(mVideoModel.getKey(),mVideoModel.getShareUrl(), mVideoModel.getProgress());
	}

	/**
	 * Reloads the page for the host's current video when experiment is true, or the playing video
	 * otherwise, but only if it differs from the loaded video's id. Same video or no video:
	 * nothing is requested.
	 */
	@Override
	public void resetAndGetNewContent(boolean experiment) {
		VideoModel videoModel = null;

		if (mPlayerDetailsCooperation != null) {
			PlayDataCenter dataCenter = mPlayerDetailsCooperation
					.getDataCenter();

			if (dataCenter != null) {
				if (experiment) {
					videoModel = dataCenter.getCurrentVideo();
				} else {
					videoModel = dataCenter.getPlayingVideo();
				}
			}
		}

		if (videoModel != null
				&& (mKgVideoItem == null
						|| mKgVideoItem.getVideo() == null || !TextUtils.equals(
						mKgVideoItem.getVideo().getVideoId(),
						videoModel.getKey()))) {
			// While the player screen is active, a pending jump to the comments is dropped for the
			// new video.
			if (PlayerActivityV2.playerActive) {
				needScrollToCommentArea = false;
			}

			recommendDataRequestStatus = DATA_REQUEST_INIT;
			commentDataRequestStatus = DATA_REQUEST_INIT;

			mVideoModel = videoModel;
			if (mListView != null) {
				mListView.setNoMoreData(false);
				mListView.resetFooter();
			}
			if ( commentDetailsFragment != null
					&& !commentDetailsFragment.isHidden()) {
			    commentDetailsFragment.hideSelf();
			 }
			// requestData runs clean() and cancels the old requests before loading the new video.
			requestData();

			if (addCommentDialog != null) {
				addCommentDialog.clearInput();
			}

		} else {
			if (Logger2.isDebug()) {
				Logger2.warn(TAG, "obj v ,videoMode is null = "
						+ (videoModel == null) + "; equals ignore");
			}
		}
	}

	@Override
	public void setPlayerDetailsCooperation(
			PlayDataCallback uiPlayerDetailsCooperation) {
		mPlayerDetailsCooperation = uiPlayerDetailsCooperation;

		Log.w("emptyDetail",
				"setPlayerDetailsCooperation  shouldAutoRequestDataWhenGetCallBack = "
						+ shouldAutoRequestDataWhenGetCallBack);

		// Finishes the load that onCreateView put off because neither a video nor a host existed
		// then.
		if (shouldAutoRequestDataWhenGetCallBack) {
			shouldAutoRequestDataWhenGetCallBack = false;
			mVideoModel = getCurrentPlayVideoModel();
			requestData();
		}
	}

	@Override
	public void showPlayAd(AdInfo info) {
		if (mHeaderView != null) {
			mHeaderView.setAdData(info);
		}
	}

	/**
	 * Returns false and changes nothing when the given video is already loaded; otherwise it shows
	 * the loading tip, scrolls to the top and returns true.
	 */
	@Override
	public boolean showVideoInfoLoading(VideoModel videoModel) {
		boolean isValid = true;
		if (videoModel != null && mKgVideoItem != null
				&& mKgVideoItem.getVideo() != null
				&& TextUtils.equals(mKgVideoItem.getVideo().getVideoId(),
						videoModel.getKey())) {
			isValid = false;
		} else {
			mTips.showTip(Tips.TipType.LoadingTip);
			resetListView();
		}
		return isValid;
	}

	/**
	 * Command 7 retries the failed requests and command 8 forwards back to the host; any other id
	 * does nothing, and the return is always 0.
	 */
	@Override
	public int simpleCommand(int cmdId) {
		switch (cmdId) {
		case 7:
			requestRetryGetVideoInfo();
			break;
		case 8:
			if (mPlayerDetailsCooperation != null) {
				mPlayerDetailsCooperation.onBack();
			}
			break;
		}
		return 0;
	}

	/**
	 * Updates a comment's vote flag and count by one in place and redraws only its row. Example:
	 * count 10 and supported gives 11, and unsupported gives 9.
	 */
	@Override
	public void updateCommentSupport(String commentId, boolean isSupported) {
		if (!TextUtils.isEmpty(commentId)) {
			CardItem cardItem = findSpecialCommentCardItemByCmtId(mCardAdapter,
					commentId);
			if (cardItem != null) {
				cardItem.getComment().setSupported(isSupported);
				cardItem.getComment().setSupportCount(cardItem.getComment().getSupportCount()
								+ (isSupported ? 1 : -1));
				findSpecialCardItemViewAndUpdate(mListView, cardItem);
			}
		}
	}

	/**
	 * Routes the card adapter's events to this fragment's methods.
	 */
	private class CardEventImpl extends CardEventHandler {

		public CardEventImpl(Activity activity) {
			super(activity);
		}

		@Override
		protected void onExpand() {
			// Expanding the "more" footer inserts the related videos kept back by
			// dealWithRecommendResult, and collapsing removes them again.
			mCardAdapter.insertPendingItems();
		}

		@Override
		protected void onCommentRepliesShown(CardItem cardDataItem) {
			detailsshowCommentDetails(cardDataItem);
		}

		@Override
		protected void onPlay(CardItem cardDataItem, CardEventItem cardEventParams) {
			// 关联视频
			overrideExecutePlay(cardDataItem.getVideo());
		}

		@Override
		protected void onCollapse() {
			mCardAdapter.removePendingItems();
		}

		@Override
		protected void onCommentDetails(CardItem cardDataItem) {
			// show comment details page
			detailsshowCommentDetails(cardDataItem);
		}

		@Override
		protected void onCommentSupport(CardItem cardDataItem) {
			// comment support
			if (mVideoModel != null) {
				// Ignored until a video model is set.
				overrideRequestSupportComment(cardDataItem,
						mVideoModel.getKey(),mVideoModel.getShareUrl(),
						commentDetailsFragment);
			}
		}

		@Override
		protected void onCommentReply(CardItem cardDataItem, CardEventItem cardEventParams) {
			// Both reply levels open the same dialog; sendComment later tells them apart by the
			// cached card's type.
			showInputCommentDialog(cardDataItem, cardEventParams);
		}

		@Override
		protected void onCommentReplyReply(CardItem cardDataItem, CardEventItem cardEventParams) {
			showInputCommentDialog(cardDataItem, cardEventParams);
		}

	}

	/**
	 * Receives the comment dialog's actions; only send, login and cache do anything.
	 */
	private class CommentDialogListener implements CommentDialog.CommentInputListener {

		public void onInputStart() {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onSendComment(String content) {
			// send comment to net
			sendComment(content);
		}

		@Override
		public void onRequestLogin() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// start login activity
			LoginHelper.startLogin(getActivity());
		}

		@Override
		public void onCacheComment(String content) {
			// Keeps the typed text while the user logs in.
			mCacheCommentForWaitUserLoginBack = content;
		}
	}

	/**
	 * Keeps the latest scroll state for allowAutoPlayNextVideo and tells the host when autoplay is
	 * allowed.
	 */
	private class ScrollStateListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			laseScrollState = scrollState;
			// When scrolling stops, the host gets the current autoplay decision.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mPlayerDetailsCooperation != null) {
					boolean isAllow = isAllowAutoPlay();
					mPlayerDetailsCooperation.setLoading(isAllow);
				}

				int commentIndex = findCommentPosition(false);
				// The comment row is on screen when the last visible list position passes the
				// comment's adapter index, since list positions are shifted by one for the header.
				if (commentIndex >= 0 && view.getLastVisiblePosition() > commentIndex) {
					PlaybackStats.getInstance().markViewCommented();
				}

			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				if (mPlayerDetailsCooperation != null) {
					mPlayerDetailsCooperation.setLoading(false);
				}

				// A user scroll ends the scrollToComment state, so the next tap on the comment
				// button scrolls again.
				if (isCommentAreaScroll) {
					isCommentAreaScroll = false;
				}
			}

		}

	}

	/**
	 * Starts at 0, the idle scroll state, so autoplay is allowed before any scroll.
	 */
	private int laseScrollState = 0;

	/**
	 * Turns the add-favorite reply into a toast message: the success code with ret 1 means
	 * success, any other ret means failure, and json that can't be parsed means failure. Another
	 * code or missing data posts nothing.
	 */
	private Response.Listener<String> addFaverListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			if (Logger2.isDebug()) {
				Logger2.verbose(TAG, "addMKFavorite2Server result = " + json);
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.optString("code");
				if ("A0000".equals(code)) {
					JSONObject dataJsonObject = jsonObject.optJSONObject("data");
					if ( dataJsonObject != null ) {
						int result = dataJsonObject.optInt("ret");
						if (result == 1) {// success
							mWorkerHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
						} else {// failed
							mWorkerHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (Logger2.isDebug()) {
					Logger2.verbose(TAG, "addMKFavorite2Server e = " + e.getMessage());
				}
				mWorkerHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);
			}

		}
	};

	/**
	 * A network error on adding counts as a failure.
	 */
	private Response.ErrorListener addErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			mWorkerHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);
		}
	};

	private Response.ErrorListener delErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			mWorkerHandler.sendEmptyMessage(DEL_FAVORITE_FAILED);
		}
	};

	/**
	 * Same rules as addFaverListener, but for removing the favorite.
	 */
	private Response.Listener<String> delFaverListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			if (Logger2.isDebug()) {
				Logger2.verbose(TAG, "delMKFavorite2Server result = "
						+ json);
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.optString("code");
				if ("A0000".equals(code)) {
					JSONObject dataJsonObject = jsonObject.optJSONObject("data");
					if ( dataJsonObject != null ) {
						int result = dataJsonObject.optInt("ret");
						if (result == 1) {// success
							mWorkerHandler.sendEmptyMessage(DEL_FAVORITE_SUCCESS);
						} else {// failed
							mWorkerHandler.sendEmptyMessage(DEL_FAVORITE_FAILED);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (Logger2.isDebug()) {
					Logger2.verbose(TAG, "delMKFavorite2Server e = " + e.getMessage());
				}
				mWorkerHandler.sendEmptyMessage(DEL_FAVORITE_FAILED);
			}
		}
	};

	/**
	 * Both callbacks go to dealWithVideoInfoData; a network error passes null, which leads to the
	 * offline fallback or the failure branch.
	 */
	private class VideoInfoResponseListener implements Response.ErrorListener, Response.Listener<String> {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dealWithVideoInfoData(null);
		}

		@Override
		public void onResponse(final String json) {
			dealWithVideoInfoData(json);
		}
	}

	/**
	 * Both callbacks go to dealWithRecommendResult, with null on a network error.
	 */
	private class RecommendResponseListener implements Response.ErrorListener, Response.Listener<String> {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dealWithRecommendResult(null);
		}

		@Override
		public void onResponse(final String json) {
			dealWithRecommendResult(json);
		}
	}

	/**
	 * Both callbacks go to dealWithCommentResult, with null on a network error.
	 */
	private class CommentResponseListener implements Response.ErrorListener, Response.Listener<String> {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dealWithCommentResult(null);
		}

		@Override
		public void onResponse(final String json) {
			dealWithCommentResult(json);
		}
	}

	/**
	 * Holds the target of one comment post until its response arrives, so the result is applied to
	 * the comment it was sent for.
	 */
	private class CommentSendCallback implements Response.ErrorListener, Response.Listener<String> {
		boolean isTopLevelComment;
		String content, userId;
		CommentBean bean;

		public CommentSendCallback(boolean isTopLevelComment, String content,
				String userId, CommentBean bean) {
			this.isTopLevelComment = isTopLevelComment;
			this.content = content;
			this.userId = userId;
			this.bean = bean;
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dealWithSendCommentResult(null, isTopLevelComment, content, userId,
					bean);
		}

		@Override
		public void onResponse(final String json) {
			dealWithSendCommentResult(json, isTopLevelComment, content, userId,
					bean);
		}
	}
}

/*
 * Shows one comment in a header and its replies in a paged card list, and lets the user like the
 * comment or post replies. Page 1 requests the comment detail and parses the whole comment plus
 * its first replies into commentDetailsDataWrapper; later pages request only reply cards.
 * setCommentBean supplies the comment card and the ids that getRequestParams sends on each
 * request. A reply runs from showInputCommentDialog through the dialog's listener to sendComment,
 * then SendCommentListener, then dealWithSendCommentResult, which appends a local reply card.
 * Login events arrive over EventBus between onCreateView and onDestroyView, and can reopen the
 * dialog once after a login it started.
 */
package com.kg.v1.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.model.ApiResponse;
import com.mirovex.v1.model.CommentBean;
import com.daldevik.module.primaryplayer.CommentCallback;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.Tips;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.TimeUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentDetailsFragment extends AbsCardFragmentDefaultPullToRefreshForMain implements View.OnClickListener {
    private final String TAG = "CommentDetailsFragment";
    private String mChannelId;
    private String mCateId;
    private String mContentId;
    private String mVideoId;
    private ImageView userImg;
    private TextView userNameTx;
    private TextView supportTx;
    private TextView timeTx;
    private TextView commentContentTx;
    /**
     * Set only by parse() on page 1, and stays null until then or when parsing fails; the header
     * like button and sendComment return early while it is null.
     */
    private CommentDetailsData commentDetailsDataWrapper;//第一次评论详情返回的所有数据
    /**
     * Created in initParams() from onCreateView(); getRequestParams() writes into it without a
     * null check, so it must exist before the first request.
     */
    private Map<String, String> mRequestParams;
    private CommentCallback mIcommentCallback;
    /**
     * The comment card given to setCommentBean; its comment id goes out as cmtId, and parse()
     * reads it without a null check on reply pages.
     */
    private CardItem mCardDataItem;//评论的所有信息都在该类中;
    private CardEventListener cardEventListener;
    /**
     * The card being replied to; null, or a card that is not a reply card, means the reply targets
     * the main comment.
     */
    private CardItem mCacheCardDataItem;//回复时暂存的数据
    private VideoModel mVideoModel;

    private CommentDialog addCommentDialog;

    private String mCacheCommentForWaitUserLoginBack;//发送评论时，用户没有登录，这里暂存评论内容
    private boolean isNeedShowCommentInputDialogAfterLogin = false;//用户登录后是否需要显示评论框
    @Override
    public boolean isCanRetry() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isPullModeBoth() {
        return false;
    }

    @Override
    public String getRequestCid() {
        return null;
    }

    @Override
    public String getRequestUri() {
        // Page 1 loads the full comment detail, and every later page loads only more replies.
        return mDataRequest.getPage() == 1 ? ApiUrls.COMMENT_DETAILS : ApiUrls.COMMENT_REPLY_LIST;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // The map is reused across requests, so when there is no comment card a cmtId from an
        // earlier request stays in it.
        if (mCardDataItem != null && mCardDataItem.getComment() != null) {
            mRequestParams.put("cmtId", mCardDataItem.getComment().getCommentId());
        }
        // Null or empty ids become "", so these two keys never hold null.
        mRequestParams.put("videoId", TextUtils.isEmpty(mVideoId) ? "" : mVideoId);
        mRequestParams.put("contentId", TextUtils.isEmpty(mContentId) ? "" : mContentId);
        return mRequestParams;
    }

    @Override
    protected Tips.TipType getTipType() {
        return null;
    }


    @Override
    protected void handleMessageImpl(Message msg) {
        // Messages can arrive after the fragment is detached; they are dropped here before the
        // base class handles them.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        super.handleMessageImpl(msg);

        // On message code 9 the header is redrawn, and a visible tip is hidden only if page 1 data
        // has been parsed.
        if (msg.what == 9) {
            display();
            if (mTips.isShown() && commentDetailsDataWrapper != null) {
                mTips.showTip(Tips.TipType.HideTip);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mView, so listeners and the request map are set up
        // only on the first call.
        if (null == mView) {
            mView = inflater.inflate(R.layout.kg_v1_comment_details_ly, container, false);
            ((TextView) mView.findViewById(R.id.title)).setText(R.string.comment_details_title);

            //点击输入评论弹评论框
            mView.findViewById(R.id.comment_input_tx).setOnClickListener(this);
            mView.findViewById(R.id.title_back_img).setOnClickListener(this);
            initParams();
            super.onCreateView();
            mView.setBackgroundColor(getResources().getColor(R.color.white));
            mListView.setBackgroundColor(getResources().getColor(R.color.poly_v2_play_list_item_bg));
            mTips.setStyle(true);
        }
        // Registered on every view creation, to match the unregister in onDestroyView even when
        // mView is reused.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected CardEventListener getCardEventListener() {
        // A new handler is made on each call; the field keeps the latest one so that onClick can
        // forward header like events to it.
        cardEventListener = new CommentCardEventListener(getActivity());
        return cardEventListener;
    }

    private class CommentCardEventListener extends CardEventHandler {

        public CommentCardEventListener(Activity activity) {
            super(activity);
        }

        @Override
        protected void onCommentSupport(CardItem cardItem) {
            // Likes on list cards skip the local toggle done in onClick and go straight to the
            // like request.
            overrideRequestSupportComment(cardItem);
        }

        @Override
        protected void onCommentReply(CardItem cardItem, CardEventItem cardEventItem) {
            // A reply to a reply opens the same dialog; the tapped card decides the reply target
            // in sendComment.
            showInputCommentDialog(cardItem, cardEventItem);
        }

        @Override
        protected void onCommentReplyReply(CardItem cardItem, CardEventItem cardEventItem) {
            showInputCommentDialog(cardItem, cardEventItem);
        }
    }

    @Override
    protected List<CardItem> parse(String jsonStr) {
        if (mDataRequest.getPage() == 1) {
            // Page 1 carries the main comment and its first replies; a null parse result yields a
            // null list and leaves the wrapper null.
            commentDetailsDataWrapper = CardParser.parseCommentInfo(jsonStr);
            return commentDetailsDataWrapper != null ? CardParser.toReplyCards(commentDetailsDataWrapper.getReplies()) : null;
        } else {
            // Later pages are parsed as reply cards tied to the shown comment's id, or to "" when
            // the card has no comment.
            return CardParser.parseReplyCards(jsonStr, mCardDataItem.getComment() != null ? mCardDataItem.getComment().getCommentId() : "");
        }
    }

    public void hideSelf() {
        try {
            // The fragment is hidden rather than removed, so its view and state are kept for the
            // next setCommentBean.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit);
            transaction.hide(this);
            // Any exception from the transaction is swallowed, so the callback below is still
            // notified.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }

        // The callback is notified once and then dropped; the caller must pass it again through
        // setCommentBean.
        if (mIcommentCallback != null) {
            mIcommentCallback.onHideComment();
            mIcommentCallback = null;
        }
    }

    public void setCommentBean(CardItem cardItem, String videoId, String contentId, String cateId, String channelId, CommentCallback commentCallback) {
        // The ids and the callback are stored even when the card is rejected below.
        mVideoId = videoId;
        mContentId = contentId;
        mCateId = cateId;
        mChannelId = channelId;
        mIcommentCallback = commentCallback;
        if (null == cardItem || null == cardItem.getComment()) {
            if (Logger2.isDebug()) {
                Logger2.warn(TAG, "show comment detail,but data is empty");
            }
            return;
        }
        if (isAdded()) {
            // Reloads only when the comment id changes: showing A and then B resets and reloads,
            // while showing B again keeps the current list and the dialog text.
            if (mCardDataItem == null
                    || mCardDataItem.getComment() == null
                    || !TextUtils.equals(mCardDataItem.getComment().getCommentId(), cardItem.getComment().getCommentId())) {
                mCardDataItem = cardItem;
                resetToInit();
                requestData();

                if (addCommentDialog != null) {
                    // Clears text typed for the previous comment so it is not sent as a reply to
                    // the new one.
                    addCommentDialog.clearInput();
                }
            }
        } else {
            // While not added, the card is only stored and no request starts here.
            mCardDataItem = cardItem;
        }
    }

    @Override
    protected View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.kg_v1_comment_details_header, null);
        userImg = (ImageView) view.findViewById(R.id.comment_user_img);
        userNameTx = (TextView) view.findViewById(R.id.comment_user_name_tx);
        timeTx = (TextView) view.findViewById(R.id.comment_time_tx);
        supportTx = (TextView) view.findViewById(R.id.comment_support_tx);
        commentContentTx = (TextView) view.findViewById(R.id.comment_content_tx);
        // Liking and tapping the comment body both go through onClick.
        supportTx.setOnClickListener(this);
        view.findViewById(R.id.comment_details_content_area).setOnClickListener(this);
        return view;
    }

    private void initParams() {
        mRequestParams = new HashMap<String, String>();
    }

    @Override
    protected int getListViewId() {
        return R.id.comment_details_list_view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            hideSelf();
        } else if (v.getId() == R.id.comment_support_tx) {
            //点赞或取消点赞
            if (commentDetailsDataWrapper == null) {
                return;
            }
            CommentBean commentBean = commentDetailsDataWrapper.getComment();
            if (commentBean == null) {
                return;
            }
            // Without network the like is not toggled at all, so the count and the flag stay in
            // step.
            if (!PlayerExtrasBusiness.isNetworkAvailable()) {
                return;
            }
            // The count is adjusted before the flag flips, because this branch reads the old flag:
            // 5 and not liked becomes 6 and liked, and a second tap gives 5 and not liked again.
            if (commentBean.isSupported()) {
                commentBean.setSupportCount(commentBean.getSupportCount() - 1);
            } else {
                commentBean.setSupportCount(commentBean.getSupportCount() + 1);
            }
            commentBean.setSupported(!commentBean.isSupported());

            supportTx.setText(String.valueOf(commentBean.getSupportCount()));
            supportTx.setSelected(commentBean.isSupported());
            // The player side gets the new state for this comment id first: it updates the card
            // whose flag the support request below reads.
            if (mIcommentCallback != null) {
                mIcommentCallback.updateCommentSupport(commentBean.getCommentId(), commentBean.isSupported());
            }
            if (cardEventListener != null) {
                CardEventItem cardEventItem;
                // The event type follows the new flag; the event carries mCardDataItem, not the
                // wrapper's bean that was just changed.
                if (commentBean.isSupported()) {
                    cardEventItem = new CardEventItem(CardEvent.COMMENT_SUPPORT);
                } else {
                    cardEventItem = new CardEventItem(CardEvent.COMMENT_CANCEL_SUPPORT);
                }
                cardEventListener.onCardEvent(mCardDataItem, cardEventItem);
            }
        } else if (v.getId() == R.id.comment_details_content_area || v.getId() == R.id.comment_input_tx) {
            // No target card is cached, so the reply goes to the main comment.
            showInputCommentDialog(null, null);
        }
    }

    /**
     * 列表中对评论点赞或取消点赞
     */
    private void overrideRequestSupportComment(CardItem cardItem) {
        // If the card type is none of the three checked, comtId stays null and the method returns
        // before any request.
        int op = 0;
        String comtId = null;

        if (cardItem.getCardType() == CardType.Comment || cardItem.getCardType() == CardType.CommentHot) {//一级评论列表
            comtId = cardItem.getComment().getCommentId();
            // op is "1" when the card is flagged as liked and "-1" otherwise; reply cards read the
            // flag from their comment model instead.
            op = cardItem.getComment().isSupported() ? 1 : -1;
        } else if (cardItem.getCardType() == CardType.CommentReply) {
            comtId = cardItem.getCommentModel().getCommentId();
            op = cardItem.getCommentModel().isSupported() ? 1 : -1;
        }

        if (TextUtils.isEmpty(comtId)) {
            Logger2.warn(TAG, "send comment support but cmt id is empty !!!");
            return;
        }

        // A fresh map is used per like request, separate from the list's mRequestParams.
        HashMap<String, String> params = new HashMap<>();
        params.put("cmtId", comtId);
        params.put("op", String.valueOf(op));
        params.put("videoId", TextUtils.isEmpty(mVideoId) ? "" : mVideoId);
        params.put("contentId", TextUtils.isEmpty(mContentId) ? "" : mContentId);

        // One object serves as both the success and the error listener.
        SupportCommentListener supportCommentListener = new SupportCommentListener();
        com.android.volley.toolbox.ParamsStringRequest butRequest = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.COMMENT_SUPPORT, params
                , supportCommentListener, supportCommentListener);
        RequestManager.getInstance().getRequestQueue().add(butRequest);
    }

    private class SupportCommentListener implements Response.ErrorListener, Response.Listener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(String response) {
        }
    }

    /**
     * 评论输入框输入
     */
    private class CommentInputListener implements CommentDialog.CommentInputListener {
        @Override
        public void onRequestLogin() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                LoginHelper.startLogin(getActivity());//评论框登录
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSendComment(String content) {
            sendComment(content);
        }

        @Override
        public void onCacheComment(String content) {
            mCacheCommentForWaitUserLoginBack = content;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment(String comment) {
        // Posting is allowed for a logged-in user, or for anyone when guest comments are enabled.
        if ((AppHelper.isGuestCommentEnabled() || UserSession.getInstance().isLoggedIn())) {
            // A reply always needs the main comment from page 1; without it nothing is sent.
            CommentBean commentBean = commentDetailsDataWrapper != null ? commentDetailsDataWrapper.getComment() : null;
            if (commentBean == null) {
                Logger2.warn(TAG, "send comment but cmt bean is empty !!!");
                return;
            }

            String cmtId = commentBean.getCommentId();
            String replyUserId = null;
            String replyUserName = null;
            String replyCmtId = null;
            // Only a cached reply card supplies a reply target; a comment card or null leaves the
            // three reply fields empty.
            if (mCacheCardDataItem != null && mCacheCardDataItem.getCardType() == CardType.CommentReply) {//评论详情列表，回复二级回复
                CommentReplyData replyData = mCacheCardDataItem.getCommentModel();
                replyUserId = replyData.getUserId();
                replyUserName = replyData.getNickname();
                replyCmtId = replyData.getCommentId();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("cmtId", TextUtils.isEmpty(cmtId) ? "" : cmtId);
            params.put("videoId", mVideoId);
            params.put("contentId", mContentId);
            params.put("comment", comment);
            params.put("replyUserId", TextUtils.isEmpty(replyUserId) ? "" : replyUserId);
            params.put("replyCmtIdReal", TextUtils.isEmpty(replyCmtId) ? "" : replyCmtId);

            // The listener holds the text and ids as they were at send time, so later changes to
            // fields do not affect result handling; commentId and cmtId both come from the main
            // comment, with cmtId turned to "" when empty.
            SendCommentListener sendCommentListener = new SendCommentListener(comment, replyUserName, commentBean.getCommentId(),
                    TextUtils.isEmpty(cmtId) ? "" : cmtId);
            com.android.volley.toolbox.ParamsStringRequest butRequest = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.COMMENT_SEND, params
                    , sendCommentListener, sendCommentListener);

            RequestManager.getInstance().getRequestQueue().add(butRequest);
        } else {
            // The text is kept so the dialog can be filled again once the user logs in.
            LoginHelper.startLogin(getActivity());//用户未登录
            mCacheCommentForWaitUserLoginBack = comment;//用户没有登录，缓存当前评论
        }
    }

    private class SendCommentListener implements Response.ErrorListener, Response.Listener<String> {
        String comment;
        String replyUserName;
        String commentId;
        String cmtId;

        public SendCommentListener(String comment, String replyUserName, String commentId, String cmtId) {
            this.comment = comment;
            this.replyUserName = replyUserName;
            this.commentId = commentId;
            this.cmtId = cmtId;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A network error is handled as a null response and so takes the failure path.
            dealWithSendCommentResult(null, comment, replyUserName, commentId, cmtId);
        }

        @Override
        public void onResponse(String response) {
            dealWithSendCommentResult(response, comment, replyUserName, commentId, cmtId);
        }
    }


    private void display() {
        // Does nothing until page 1 has provided the main comment.
        if (commentDetailsDataWrapper != null && commentDetailsDataWrapper.getComment() != null) {
            CommentBean commentBean = commentDetailsDataWrapper.getComment();
            ImageLoader.getInstance().displayImage(commentBean.getUserAvatar(),
                    userImg, ImageOptions.getUserIconOptions());

            userNameTx.setText(commentBean.getNickname());
            supportTx.setText(String.valueOf(commentBean.getSupportCount()));
            supportTx.setSelected(commentBean.isSupported());

            timeTx.setText(commentBean.getCreateTime());
            commentContentTx.setText(commentBean.getContent());
        }
    }

    @Subscribe
    public void onUserLoginEvent(UserLoginEvent event) {
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "event = " + event);
        }
        // Only the login event is handled; the dialog, if it exists, refreshes its login state.
        if (event == UserLoginEvent.USER_LOGIN) {
            if (addCommentDialog != null) {
                addCommentDialog.refreshLoginState();

                if (isNeedShowCommentInputDialogAfterLogin) {

                    isNeedShowCommentInputDialogAfterLogin = false;//策略: 登录完成后弹出一次评论框后，后续再登录不再弹出评论框

                    addCommentDialog.show();

                    // The model is created lazily and reused, and the four ids are copied onto it
                    // each time so the report carries the current comment's ids.
                    if (mVideoModel == null) {
                        mVideoModel = new VideoModel(VideoType.LocalVideo);
                    }
                    mVideoModel.setKey(mVideoId);
                    mVideoModel.setShareUrl(mContentId);
                    mVideoModel.setSubtitle(mCateId);
                    mVideoModel.setReferer(mChannelId);
                    StatisticsManager.getInstance().reportCommentShow(mVideoModel);
                }

            }
        }
    }


    /**
     * 点评论暂存评论的数据
     */
    private void showInputCommentDialog(CardItem cardItem, CardEventItem cardEventItem) {
        // Without network nothing happens and the cached target stays as it was.
        if (PlayerExtrasBusiness.isNetworkAvailable()) {
            // The target is cached before the login check, so it is still there when the dialog
            // reopens after login.
            mCacheCardDataItem = cardItem;
            if (addCommentDialog == null) {
                addCommentDialog = new CommentDialog(getActivity());
                addCommentDialog.setCommentInputListener(new CommentDetailsFragment.CommentInputListener());
                // The dialog is created once and reused for every reply in this fragment.
                addCommentDialog.setOnlyInputMode(true);
            }

            // Opening the dialog needs a logged-in user even when guest comments are enabled,
            // unlike the check in sendComment.
            if (!UserSession.getInstance().isLoggedIn()) {
                LoginHelper.startLogin(getActivity());//评论弹框回复评论,评论框 -> 未登录用户
                isNeedShowCommentInputDialogAfterLogin = true;
            } else {
                addCommentDialog.show();
                if (mVideoModel == null) {
                    mVideoModel = new VideoModel(VideoType.LocalVideo);
                }
                mVideoModel.setKey(mVideoId);
                mVideoModel.setShareUrl(mContentId);
                mVideoModel.setSubtitle(mCateId);
                mVideoModel.setReferer(mChannelId);
                StatisticsManager.getInstance().reportCommentShow(mVideoModel);
            }
        }
    }

    private void dealWithSendCommentResult(String response, String content
            , String replyUserName, String commentId, String cmtId) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        ApiResponse<CommentResponse> apiResponse = CardParser.parseCommentDetail(response);
        // Success needs code "A0000", non-null data and a result of 1; code "A0000" with a result
        // of 0 still counts as a failure.
        boolean success = (apiResponse != null
                && TextUtils.equals("A0000", apiResponse.getCode())
                && apiResponse.getData() != null
                && apiResponse.getData().getResult() == 1);
        if (!success) {
            String toastMsg = "评论失败,请重试";
            // A null response keeps the default text, a response with a message shows that
            // message, and one without a message shows the default prefix plus the code.
            if (apiResponse != null) {
                toastMsg = TextUtils.isEmpty(apiResponse.getMessage()) ? "评论失败：" + apiResponse.getCode() :
                        apiResponse.getMessage();
            }

            ToastManager.getInstance().show(toastMsg);
            // The dialog exists here, because sendComment is reached only from the dialog's input
            // listener.
            addCommentDialog.onSendFailed();
            return;
        }
        addCommentDialog.clearInput();
        addCommentDialog.dismiss();
        CommentResponse commentResponse = apiResponse.getData();
        CommentBean commentBean = null;
        if (commentResponse != null) {
            commentBean = commentResponse.getComment();
        }
        //刷新用户信息
        if (!UserSession.getInstance().isLoggedIn() && commentBean != null) {
            UserSession.getInstance().setUserToken(TextUtils.isEmpty(commentBean.getUserId())
                    ? "" : commentBean.getUserId());
            UserSession.getInstance().setUserSign(TextUtils.isEmpty(commentBean.getUserAvatar())
                    ? "" : commentBean.getUserAvatar());
            UserSession.getInstance().setUserAvatar(TextUtils.isEmpty(commentBean.getNickname())
                    ? "" : commentBean.getNickname());
        }
        //添加新回复到集合中
        CommentReplyData replyData = new CommentReplyData();
        replyData.setUserId(UserSession.getInstance().getUserToken());//自己的id
        replyData.setUserAvatar(UserSession.getInstance().getUserSign());//自己的头像
        replyData.setNickname(UserSession.getInstance().getUserAvatar());//自己的用户名
        replyData.setContent(content);
        replyData.setReplyUserName(replyUserName);//要回复的用户名
        // The new reply is linked to the main comment's id, even when it answers another reply.
        replyData.setReplyCmtId(commentId);
        replyData.setCreateTime(TimeUtils.formatTime(System.currentTimeMillis()
                , System.currentTimeMillis()));
        if (commentBean != null) {
            replyData.setCommentId(commentBean.getCommentId());
        }

        CardItem cardItem = new CardItem(CardType.CommentReply, null);
        cardItem.setCommentModel(replyData);
        ((CardAdapter) mCardAdapter).addItem(cardItem, true);

        ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.kg_send_comment_ok));

        if (mIcommentCallback != null) {
            // Passes the main comment's id, or "" if it was empty.
            mIcommentCallback.increaseCommentCount(cmtId);
        }
        PlaybackStats.getInstance().markCommented();

        StatisticsManager.getInstance().reportCommentPost(mVideoId, mContentId, mChannelId);
    }

    /**
     * Syncs the header with a like change made elsewhere, but only when cmtId matches the shown
     * card's comment; any other id is ignored.
     */
    public void supportOr(String cmtId, boolean supported) {
        final CommentBean commentBean = mCardDataItem == null ? null : mCardDataItem.getComment();
        if (commentBean == null || !TextUtils.equals(commentBean.getCommentId(), cmtId)) {
            return;
        }
        // The header shows the card's own flag and count, not the supported argument.
        supportTx.setSelected(commentBean.isSupported());
        supportTx.setText("" + commentBean.getSupportCount());

        // The wrapper's bean takes the passed flag but copies the count from the card, so both
        // beans report the same count.
        CommentBean tmpCommentBean = commentDetailsDataWrapper == null ? null : commentDetailsDataWrapper.getComment();
        if (tmpCommentBean != null) {
            tmpCommentBean.setSupported(supported);
            tmpCommentBean.setSupportCount(commentBean.getSupportCount());
        }
    }
}

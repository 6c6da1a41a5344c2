package com.kg.v1.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.comment.CommentListResult;
import com.kg.v1.friend.CommentCallback;
import com.kg.v1.friend.FriendCommentHelper;
import com.mirovex.v1.model.CommentBean;
import com.briledex.v1.net.ApiUrls;
import video.perfection.com.commonbusiness.card.CardEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the notices: comments on the user's videos and replies to the user
 * (MineNotification_comment), or likes of the user's comments (MineNotification_commend).
 */
public class MineNotificationPage extends AbsCardFragmentDefaultPullToRefreshForMain {
    private CardItem commentItem;
    private String pageName;
    private CardType pageType = CardType.MineNotification_comment;

    /**
     * @param item     card holding the comment the page starts from
     * @param pageName name of the page for statistics
     * @param from     where the page was opened from, null for the Mine tab
     */
    public void setCommentBean(CardItem item, String pageName, String from) {
        this.commentItem = item;
        this.pageName = pageName;
    }

    public void setCurrentNotificationPageType(CardType type) {
        this.pageType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.kg_mine_notification_page, container, false);
            super.onCreateView();
        }
        return mView;
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.MINE_NOTIFICATION_URL;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", pageType == CardType.MineNotification_comment ? "1" : "2");
        return params;
    }

    @Override
    public String getRequestCid() {
        return pageName;
    }

    @Override
    protected List<CardItem> parse(String result) {
        CommentListResult listResult = CardParser.parseCommentResponse(result, pageType);
        return listResult == null ? null : listResult.getCards();
    }

    @Override
    protected CardEventListener getCardEventListener() {
        return new NotificationCardEventHandler(getActivity());
    }

    /**
     * A tap on a notice opens the comments of its video; its reply text opens the comment box that
     * answers the notice's comment.
     */
    private class NotificationCardEventHandler extends CardEventHandler {
        private FriendCommentHelper commentHelper;
        private CommentBean replyTo;

        public NotificationCardEventHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected void onCommentDetails(CardItem item) {
            Bundle bundle = new Bundle();
            bundle.putString("comment_video_id", item.getComment().getVideoId());
            bundle.putString("comment_content_id", "");
            MineBaseActivity.startWithBundleAndType(activity, bundle, 13);
        }

        @Override
        protected void onCommentReplyReply(CardItem item, CardEventItem event) {
            replyTo = item.getComment();
            if (commentHelper == null) {
                commentHelper = new FriendCommentHelper(activity, new CommentCallback() {
                    @Override
                    public CommentBean getCurrentComment() {
                        return replyTo;
                    }
                }, 3);
            }
            commentHelper.setCommentParams(false, replyTo.getVideoId(), "", "", "");
            commentHelper.showCommentDialog();
        }
    }
}

/*
 * Pull-to-refresh list of the comments on one video. onCreateView reads the video id, content id
 * and source from the arguments. The base fragment requests the comment list URL with
 * getRequestParams and turns each reply into cards through parse. The write button lazily builds a
 * FriendCommentHelper, whose callback inserts a sent comment into the list and posts a
 * CommentEvent. A login event reopens the comment box.
 */
package com.kg.v1.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentListResult;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.UserLoginEvent;
import com.briledex.v1.net.ApiUrls;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Comments of a friend's video (arguments comment_video_id, comment_content_id, comment_source),
 * newest first, with the box to write one.
 */
public class FriendCommentFragment extends AbsCardFragmentDefaultPullToRefreshForMain implements View.OnClickListener {

    private String videoId;
    private String contentId;
    private int source;
    private FriendCommentHelper commentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments become an empty bundle, so the ids are null and the source is 0
        // instead of a crash.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        videoId = args.getString("comment_video_id");
        contentId = args.getString("comment_content_id");
        source = args.getInt("comment_source");
        View view = createListView(inflater, container, R.layout.kg_friend_comment_fragment);
        view.findViewById(R.id.title_back_img).setOnClickListener(this);
        view.findViewById(R.id.friend_comment_add_tx).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            getActivity().finish();
        } else {
            showCommentDialog();
        }
    }

    private void showCommentDialog() {
        // The helper is created once and reused with the same callback; its parameters are set
        // again on every open.
        if (commentHelper == null) {
            commentHelper = new FriendCommentHelper(getActivity(), new CommentCallback() {
                @Override
                public void onCommentAdded(CommentBean comment) {
                    CardItem card = new CardItem(CardType.Comment, null);
                    card.setComment(comment);
                    // The sent comment appears at once, without a reload, and the empty-list tip
                    // is hidden because the list now has an entry.
                    mCardAdapter.addItems(Collections.singletonList(card), true);
                    mTips.showTip(com.kg.v1.view.Tips.TipType.HideTip);
                    // Other screens learn about the new comment on this video through this event.
                    EventBus.getDefault().post(new CommentEvent(true, comment.getCommentId(), videoId));
                }
            }, 3);
        }
        // The source argument is passed as text, and the recommend type is empty on this page.
        commentHelper.setCommentParams(true, videoId, contentId, "", String.valueOf(source));
        commentHelper.showCommentDialog();
    }

    /** Back from signing in to comment: the box opens again. */
    @Subscribe
    public void onUserLoginEvent(UserLoginEvent event) {
        // Only a login that happens while the helper exists reopens the box, which means the user
        // had already tried to comment.
        if (event == UserLoginEvent.USER_LOGIN && commentHelper != null) {
            commentHelper.showCommentDialog();
        }
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.COMMENT_LIST_URL;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        params.put("contentId", contentId);
        // Every request sends source 1 and asks for the 20 newest comments per page, whatever the
        // comment_source argument was.
        params.put("source", "1");
        params.put("size", "20");
        params.put("sort", "latest");
        return params;
    }

    @Override
    protected List<CardItem> parse(String result) {
        CommentListResult list = CardParser.parseCommentListDefault(result);
        // A reply that cannot be parsed gives null to the base class.
        return list == null ? null : list.getCards();
    }
}

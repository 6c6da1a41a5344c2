/*
 * Shows one comment, or one reply to a comment, as a list card with avatar, name, time, content
 * and a support count. renderCardData picks the source by card type: reply cards read the comment
 * model, and other cards read the comment. onContentClick uses the same split, turning taps into
 * card events for the host to handle. Supporting is updated on screen immediately, before the host
 * reacts to the dispatched event.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.comment.CommentInfo;
import com.kg.v1.comment.CommentReplyData;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.ImageOptions;

/**
 * 类描述:评论或评论回复卡片View
 */
public class KgCommentHotCardViewImpl extends AbsCardItemViewForMain {

    protected ImageView avatarImage;
    protected TextView userNameText;
    protected TextView timeText;
    protected TextView supportText;
    protected TextView contentText;

    public KgCommentHotCardViewImpl(Context context) {
        super(context);
    }

    public KgCommentHotCardViewImpl(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        setBackgroundResource(R.drawable.v4_card_item_bg_selector);
        avatarImage = (ImageView) findViewById(R.id.comment_user_img);
        userNameText = (TextView) findViewById(R.id.comment_user_name_tx);
        timeText = (TextView) findViewById(R.id.comment_time_tx);
        supportText = (TextView) findViewById(R.id.comment_support_tx);
        contentText = (TextView) findViewById(R.id.comment_content_tx);

        // The avatar, the support label and the whole card are registered for clicks. Any click
        // that is not on the avatar or support label falls through to the details branch.
        avatarImage.setOnClickListener(this);
        supportText.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onContentClick(View view) {
        if (view.getId() == R.id.comment_user_img || view.getId() == R.id.comment_user_name_tx) {
            dispatchCardEvent(CardEvent.ShowUserInfo);
        } else if (view.getId() == R.id.comment_support_tx) {
            // Prefers the plain comment and falls back to the reply model. The support state flips
            // optimistically: supported with 10 becomes 9, unsupported with 10 becomes 11. The
            // support or cancel event matches the new state, and nothing happens without network.
            CommentInfo info = cardDataItem.getComment();
            if (info == null) {
                info = cardDataItem.getCommentModel();
            }
            if (PlayerExtrasBusiness.isNetworkAvailable()) {
                if (info.isSupported()) {
                    info.setSupportCount(info.getSupportCount() - 1);
                } else {
                    info.setSupportCount(info.getSupportCount() + 1);
                }
                info.setSupported(!info.isSupported());
                supportText.setText(String.valueOf(info.getSupportCount()));
                supportText.setSelected(info.isSupported());

                dispatchCardEvent(info.isSupported() ? CardEvent.COMMENT_SUPPORT
                        : CardEvent.COMMENT_CANCEL_SUPPORT);
            }
        } else {
            // A comment with an id opens its details, and a reply with an id opens a reply to that
            // reply. Entries with an empty id do nothing.
            CommentInfo info = cardDataItem.getComment();
            if (info != null) {
                if (!TextUtils.isEmpty(info.getCommentId())) {
                    dispatchCardEvent(CardEvent.COMMENT_DISPLAY_DETAILS);
                }
            } else {
                if (!TextUtils.isEmpty(cardDataItem.getCommentModel().getCommentId())) {
                    dispatchCardEvent(CardEvent.COMMENT_REPLY_REPLY);
                }
            }
        }
    }

    @Override
    protected void renderCardData(CardItem data) {
        CommentInfo info;
        //评论回复
        if (data.getCardType() == CardType.CommentReply) {
            CommentReplyData reply = data.getCommentModel();
            info = reply;
            // Prefixes the replied-to name when there is one. For example, name "Ann" and content
            // "hi" give "//@Ann:hi"; otherwise the content is shown as is.
            contentText.setText(TextUtils.isEmpty(reply.getReplyUserName()) ? reply.getContent()
                    : "//@" + reply.getReplyUserName() + ":" + reply.getContent());
        } else {
            info = data.getComment();
            contentText.setText(info.getContent());
        }

        ImageLoader.getInstance().displayImage(info.getUserAvatar(),
                avatarImage, ImageOptions.getAvatarOptions());
        userNameText.setText(info.getNickname());
        supportText.setText(String.valueOf(info.getSupportCount()));
        supportText.setSelected(info.isSupported());
        timeText.setText(info.getCreateTime());

        // An entry without a comment id hides the support label and shows only the time. One with
        // an id shows support and passes the time to setReplyText.
        if (TextUtils.isEmpty(info.getCommentId())) {
            supportText.setVisibility(GONE);
            timeText.setText(info.getCreateTime());
        } else {
            supportText.setVisibility(VISIBLE);
            supportText.setText(String.valueOf(info.getSupportCount()));
            supportText.setSelected(info.isSupported());
            setReplyText(timeText, info);
        }
    }


    /**
     * Builds "time · " followed by the plain reply label when the reply count is empty or "0".
     * Otherwise it appends the count, the how-many-replies text and a right arrow, so "3" gives
     * "time · 3" plus that text. Passing id 0 clears any arrow left from a recycled view.
     */
    private void setReplyText(TextView replyText, CommentInfo bean) {
        String text = bean.getCreateTime() + " · ";
        int id;
        if (TextUtils.isEmpty(bean.getReplyCount())
                || TextUtils.equals(bean.getReplyCount(), "0")) {
            text += getResources().getString(R.string.comment_reply);
            id = 0;
        } else {
            text += bean.getReplyCount();
            id = R.mipmap.kg_comments_arrow_black_right;
            text += getResources().getString(R.string
                    .kg_comment_how_many_reply);
        }
        replyText.setText(text);
        replyText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                id, 0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_card_item_comment;
    }

}

/*
 * Shows one comment as a card: the author's avatar, name and creation time, plus either the
 * comment body with a reply action or a fixed label, depending on the card type. initViews binds
 * the child views and sets the background. renderCardData fills them and registers click targets.
 * onContentClick turns a reply tap into COMMENT_REPLY_REPLY and every other tap into
 * COMMENT_DISPLAY_DETAILS.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.comment.CommentInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.global.ImageOptions;

public class KgMineCommentCardViewImpl extends AbsCardItemViewForMain {

    protected ImageView userAvatar;
    protected TextView userName;
    protected TextView timeText;
    protected TextView replyText;
    protected TextView content;

    public KgMineCommentCardViewImpl(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public KgMineCommentCardViewImpl(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setBackgroundResource(R.drawable.v4_card_item_bg_selector);
        userAvatar = (ImageView) findViewById(R.id.comment_user_img);
        userName = (TextView) findViewById(R.id.comment_user_name_tx);
        timeText = (TextView) findViewById(R.id.comment_time_tx);
        replyText = (TextView) findViewById(R.id.comment_reply_tx);
        content = (TextView) findViewById(R.id.comment_content_tx);
        setOnClickListener(this);
    }

    @Override
    public void onContentClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_reply_tx) {
            // Unlike the other branch, this builds the CardEventItem directly and sends it through
            // dispatchEvent.
            dispatchEvent(new CardEventItem(CardEvent.COMMENT_REPLY_REPLY));
        } else {
            // Covers the card itself and the avatar, since neither has the reply view's id.
            dispatchCardEvent(CardEvent.COMMENT_DISPLAY_DETAILS);
        }
    }

    @Override
    protected void renderCardData(CardItem cardItem) {
        // The card item must hold a comment; a null one throws at the avatar load below.
        final CommentInfo comment = cardItem.getComment();
        // Registered on every render, so avatar taps reach onContentClick and take the details
        // branch.
        userAvatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(comment.getUserAvatar(),
                userAvatar, ImageOptions.getAvatarOptions());
        userName.setText(comment.getNickname());
        timeText.setText(comment.getCreateTime());

        // Only comment notifications show the content and allow replying
        if (cardItem.getCardType() == CardType.MineNotification_comment) {
            content.setText(comment.getContent());
            // Set explicitly because an earlier render of this view for another card type may have
            // left the content GONE.
            content.setVisibility(View.VISIBLE);
            replyText.setText(getContext().getString(R.string.comment_reply));
            replyText.setOnClickListener(this);
        } else {
            // Here the reply slot shows a fixed label and gets no click listener of its own in
            // this call.
            replyText.setText(getContext().getString(R.string.kg_mine_notification_commend_str));
            // GONE rather than INVISIBLE, so the hidden body takes no space in the layout.
            content.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_card_item_mine_comment;
    }

}

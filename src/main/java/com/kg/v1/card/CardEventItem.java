/*
 * Event object passed from card views to the card event listener. It carries the CardEvent plus a
 * card position and a jump type that the sender sets.
 */
package com.kg.v1.card;

import com.kg.v1.card.view.PositionedCardView;
import com.mirovex.v1.model.CommentBean;

import video.perfection.com.commonbusiness.card.CardPresenter;

public class CardEventItem extends CardPresenter<PositionedCardView> {

    private CardEvent event;
    private CommentBean comment;
    private int position;
    /** 1: opened from the comment button, to show the comments */
    private int jumpType;

    public CardEventItem(CardEvent event) {
        // The enum's ordinal is handed to CardPresenter, so reordering the CardEvent constants
        // changes that value.
        super(event.ordinal());
        this.event = event;
    }

    public CardEvent getEvent() {
        return event;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getJumpType() {
        return jumpType;
    }

    public CommentBean getComment() {
        return comment;
    }

}

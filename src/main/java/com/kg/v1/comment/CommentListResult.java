package com.kg.v1.comment;

import com.kg.v1.card.CardItem;

import java.util.List;

/**
 * One page of a comment list: the total count the server gives and the comment cards built from
 * it.
 */
public class CommentListResult {
    private int commentNum;

    private List<CardItem> cards;

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public List<CardItem> getCards() {
        return cards;
    }

    public void setCards(List<CardItem> cards) {
        this.cards = cards;
    }
}

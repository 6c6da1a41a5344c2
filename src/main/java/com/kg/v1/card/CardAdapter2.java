/*
 * Recycler adapter for CardItem lists that adds lookup by video id and several ways to add or
 * clear cards, all working on the inherited items list. Cards added through appendCards are
 * reported as an exact inserted range, while addItems and appendItems refresh the whole list.
 * clearItems empties both the inherited list and the local cards list, and refreshes only if items
 * had content.
 */
package com.kg.v1.card;

import android.content.Context;
import android.text.TextUtils;

import com.kg.v1.card.view.CardViewFactory;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import video.perfection.com.commonbusiness.card.CardEventListener;
import video.perfection.com.commonbusiness.card.CardItemViewFactory;
import video.perfection.com.commonbusiness.card.CardRecyclerAdapter;

public class CardAdapter2 extends CardRecyclerAdapter<CardItem, CardEventItem> {

    private List<CardItem> cards = new ArrayList<>(16);

    public CardAdapter2(Context context, CardEventListener<CardItem, CardEventItem> cardEventListener) {
        this(context, cardEventListener, CardViewFactory.getInstance());
    }

    public CardAdapter2(Context context, CardEventListener<CardItem, CardEventItem> cardEventListener, CardItemViewFactory<CardItem, CardEventItem> cardViewFactory) {
        super(context, cardEventListener, cardViewFactory);
    }

    /**
     * Linear scan where only card types for which CardType.hasVideo is true are compared, so other
     * cards are never read through getVideo. Returns the first match, or null when items is null
     * or nothing matches.
     */
    public CardItem findCardById(String vid) {
        if (items != null) {
            for (CardItem card : items) {
                if (CardType.hasVideo(card.getCardType()) && TextUtils.equals(vid, card.getVideo().getVideo().getVideoId())) {
                    return card;
                }
            }
        }
        return null;
    }

    public void appendCards(List<CardItem> cardItems) {
        // startIndex is read before adding, so appending 3 cards to 5 existing ones reports an
        // insertion starting at position 5 with count 3, covering positions 5 to 7.
        int startIndex = items.size();
        if (cardItems != null && !cardItems.isEmpty()) {
            items.addAll(cardItems);
            notifyItemRangeInserted(startIndex, cardItems.size());
        }
    }

    @Override
    public void addItems(List<CardItem> cardItems, boolean addHead) {
        if (cardItems == null || cardItems.isEmpty()) {
            return;
        }

        if (addHead) {
            items.addAll(0, cardItems);
        } else {
            items.addAll(cardItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<CardItem> cardItems) {
        addItems(cardItems, false);
    }

    @Override
    public void clearItems() {
        Logger2.debug("CardAdapter", "cleanCardItem");
        cards.clear();
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

}

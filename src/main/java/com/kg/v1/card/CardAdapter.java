/*
 * Adapts a shared card list adapter to CardItem rows: it finds items by card type ordinal or by
 * video id, and splices a staged batch of items into the list. Callers stage a batch with
 * setPendingItems. insertPendingItems then replaces the first LocalVideo block footer with that
 * batch and redraws, and removePendingItems takes the same batch out again. The staged list lasts
 * until the next setPendingItems or clearItems, so both insert and remove act on whatever was
 * staged last.
 */
package com.kg.v1.card;

import android.content.Context;
import android.text.TextUtils;

import com.kg.v1.card.view.CardViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import video.perfection.com.commonbusiness.card.CardEventListener;
import video.perfection.com.commonbusiness.card.CardItemViewFactory;

public class CardAdapter extends video.perfection.com.commonbusiness.card.CardAdapter<CardItem, CardEventItem> {

    /**
     * Staged rows waiting to replace the LocalVideo footer. It is never null and is reused across
     * calls.
     */
    private List<CardItem> pendingItems = new ArrayList<>(16);

    public CardAdapter(Context context, CardEventListener<CardItem, CardEventItem> listener) {
        this(context, listener, CardViewFactory.getInstance());
    }

    public CardAdapter(Context context, CardEventListener<CardItem, CardEventItem> listener, CardItemViewFactory<CardItem, CardEventItem> factory) {
        super(context, listener, factory);
    }

    /**
     * CardItem hands its type's ordinal to the base class as its id, so this lookup is keyed on
     * the card type.
     */
    public CardItem getItemByType(CardType cardType) {
        return super.findItemById(cardType.ordinal());
    }

    public CardItem findItemByKey(String key) {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                CardItem item = (CardItem) iterator.next();
                // Only square play cards are compared, by the video id of the Moment that getVideo
                // returns. The first match wins, and no match or a null list gives null.
                if (CardType.isSquarePlay(item.getCardType()) && TextUtils.equals(key, item.getVideo().getVideo().getVideoId())) {
                    return item;
                }
            }
        }

        return null;
    }

    public void insertPendingItems() {
        // index counts every item visited, so after the break it holds the footer's position.
        int index = -1;
        boolean found = false;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            CardItem item = (CardItem) iterator.next();
            ++index;
            if (item.getBlockType() == BlockType.LocalVideo && item.getCardType() == CardType.BlockFooter) {
                found = true;
                break;
            }
        }

        // Without a LocalVideo footer nothing changes and the staged rows stay staged.
        if (!found) {
            return;
        }

        try {
            // Example: a footer at position 3 of 5 items with 2 staged rows leaves 6 items, with
            // the staged rows at 3 and 4.
            this.items.remove(index);
            this.items.addAll(index, this.pendingItems);
            this.notifyDataSetChanged();
        } catch (ArrayIndexOutOfBoundsException e) {
        }

    }

    public void setPendingItems(List<CardItem> items) {
        // The entries are copied into the staged list, so later changes to the caller's list do
        // not reach it. A null or empty argument just clears the stage.
        this.pendingItems.clear();
        if (items != null && !items.isEmpty()) {
            this.pendingItems.addAll(items);
        }

    }

    public void removePendingItems() {
        // Every element equal to a staged row is removed. The staged list itself is kept, so a
        // later insert can splice the same rows again.
        this.items.removeAll(this.pendingItems);
        this.notifyDataSetChanged();
    }

    public void removeItemsByType(CardType cardType) {
        super.removeItemById(cardType.ordinal());
    }

    @Override
    public void clearItems() {
        // Staged rows are dropped too, so a later insert cannot splice a batch from before the
        // clear.
        this.pendingItems.clear();
        super.clearItems();
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result;
        try {
            // Header, footer, tip and all-comments header rows are not clickable. Out-of-range
            // positions and any exception count as enabled.
            if (position >= 0 && position < this.items.size()) {
                CardItem item = this.items.get(position);
                return item.getCardType() != CardType.BlockHeader && item.getCardType() != CardType.BlockFooter && item.getCardType() != CardType.Home_tip_item && item.getCardType() != CardType.CommentAllHeader;
            }

            result = true;
        } catch (Exception e) {
            result = true;
        }

        return result;
    }
}

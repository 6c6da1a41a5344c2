/*
 * Card list adapter with an edit mode and a selection flag kept on each CardItem. The setters
 * update every item and then refresh the list. getView reapplies the stored edit mode to each item
 * as it is shown, so items added later still follow it.
 */
package com.kg.v1.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import video.perfection.com.commonbusiness.card.CardEventListener;

public class CardEditAdapter extends CardAdapter {

    private boolean editMode;

    public CardEditAdapter(Activity activity, CardEventListener<CardItem, CardEventItem> cardEventListener) {
        super(activity, cardEventListener);
    }

    public void setAllSelected(boolean selected) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (CardItem item : items) {
            item.setSelected(selected);
        }

        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Stored before the empty check, so the mode still reaches items added later through
        // getView.
        this.editMode = editMode;
        if (items == null || items.isEmpty()) {
            return;
        }

        for (CardItem item : items) {
            item.setEditMode(editMode);
        }

        notifyDataSetChanged();
    }

    public List<CardItem> getSelectedCards() {
        if (items == null || items.isEmpty()) {
            // Returns null for a missing or empty list, but an empty list when there are items and
            // none is selected.
            return null;
        }

        List<CardItem> selectedItems = new ArrayList<CardItem>();
        for (CardItem item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void removeSelectedCards() {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would raise.
        Iterator<CardItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            CardItem item = iterator.next();
            if (item.isSelected()) {
                iterator.remove();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardItem item = items.get(position);
        // Set before super.getView binds the card, so the view renders with the current mode.
        item.setEditMode(editMode);
        convertView = super.getView(position, convertView, parent);
        return convertView;
    }

}

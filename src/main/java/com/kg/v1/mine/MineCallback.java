/*
 * Callback interface for showing the recommendation UI and receiving followed users as cards.
 */
package com.kg.v1.mine;

import com.kg.v1.card.CardItem;

import java.util.List;

public interface MineCallback {
    void showRecommendUI();

    void onFollowedUses(List<CardItem> list);
}

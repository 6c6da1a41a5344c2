/*
 * A card view that also accepts its position, set through setPosition; the factory returns views
 * of this type.
 */
package com.kg.v1.card.view;

import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;

import video.perfection.com.commonbusiness.card.CardItemView;

public interface PositionedCardView extends CardItemView<CardItem,CardEventItem> {

    void setPosition(int p);


}

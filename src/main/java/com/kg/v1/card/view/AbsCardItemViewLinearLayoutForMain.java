/*
 * LinearLayout-based twin of AbsCardItemViewForMain, using the same CardItem and CardEventItem
 * types and storing a position for subclasses. Its onContentClick does nothing, so subclasses
 * override it only when they react to clicks. Unlike that class, it has no dispatchCardEvent
 * helper.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;

import video.perfection.com.commonbusiness.card.AbsCardItemViewLinearLayout;

public abstract class AbsCardItemViewLinearLayoutForMain extends AbsCardItemViewLinearLayout<CardItem, CardEventItem> implements PositionedCardView {

    protected int position;

    public AbsCardItemViewLinearLayoutForMain(Context context) {
        this(context, null);
    }

    public AbsCardItemViewLinearLayoutForMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCardItemViewLinearLayoutForMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onContentClick(View view) {
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

}

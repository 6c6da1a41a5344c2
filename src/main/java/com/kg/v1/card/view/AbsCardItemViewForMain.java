/*
 * Base for main page card views built on AbsCardItemView. It stores the position given through
 * setPosition for subclasses and leaves content clicks unhandled by default. It also offers
 * dispatchCardEvent, so subclasses can send a CardEvent without building the event object
 * themselves.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;

import video.perfection.com.commonbusiness.card.AbsCardItemView;

/**
 * 首页卡片基类
 */
public abstract class AbsCardItemViewForMain extends AbsCardItemView<CardItem, CardEventItem> implements PositionedCardView {

    protected int position;

    public AbsCardItemViewForMain(Context context) {
        this(context, null);
    }

    public AbsCardItemViewForMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCardItemViewForMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onContentClick(View view) {
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 发送卡片事件,此方法封装了CardEventItem
     *
     * @param cardEvent {@link CardEvent}
     */
    public final void dispatchCardEvent(CardEvent cardEvent) {
        // A new CardEventItem is built on each call, so its position and jump type stay at their
        // default of 0.
        CardEventItem eventItem = new CardEventItem(cardEvent);
        dispatchEvent(eventItem);
    }

}

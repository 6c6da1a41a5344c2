package com.kg.v1.ad.view;

import android.content.Context;

import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.AbsCardItemViewForMain;
import com.lanveto.player.R;

/**
 * Card of the app's own ad in a feed. The ad record carries only its place, so the card is an
 * empty slot.
 */
public class KgAdFeedbackCardViewImpl extends AbsCardItemViewForMain {

    public KgAdFeedbackCardViewImpl(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_ad_feedback_card_item;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void renderCardData(CardItem item) {
    }
}

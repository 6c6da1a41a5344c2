/*
 * List adapter that wraps each card view in a SlideLayout row and reports row clicks to an
 * OnCardClickListener. The adapter registers itself as slide listener on every row it builds and
 * remembers one open row in slideView. When another row changes slide state, that remembered row
 * is closed, so only the most recently opened row stays slid open.
 */
package com.kg.v1.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.kg.v1.card.view.CardViewFactory;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.pulltorefresh.SlideLayout;

import video.perfection.com.commonbusiness.card.CardEventListener;

public class CardClickAdapter extends CardAdapter implements SlideLayout.OnSlideListener {

    private SlideLayout slideView;

    public CardClickAdapter(Context activity, CardEventListener<CardItem, CardEventItem>
            cardEventListener) {
        super(activity, cardEventListener);
    }

    @Override
    public void onSlideStateChanged(View view, int state) {
        // Any state change on a different row closes the row recorded earlier; only state 2
        // replaces the record.
        if (slideView != null && slideView != view) {
            slideView.closeSlide();
        }
        if (state == 2) {
            slideView = (SlideLayout) view;
        }
    }

    private OnCardClickListener clickListener;

    public void setClickListener(OnCardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CardItem item = items.get(position);
        // Rows passed back for reuse must be SlideLayouts built below with a CardViewHolder tag. A
        // reused row keeps the card view created for the card type it was first built for.
        SlideLayout layout = (SlideLayout) convertView;
        CardViewHolder holder;
        if (layout == null) {

            PositionedCardView cardView = CardViewFactory.createCardView(context, item.getCardType());
            cardView.setCardEventListener(cardEventListener);
            View contentView = cardView.getView();

            layout = new SlideLayout(context);
            layout.setContentView(contentView);

            holder = new CardViewHolder();
            holder.slideLayout = layout;
            holder.container = (ViewGroup) layout.findViewById(R.id.holder);
            holder.cardView = cardView;
            layout.setOnSlideListener(this);
            layout.setTag(holder);
        } else {
            holder = (CardViewHolder) layout.getTag();
        }
        // A recycled row may still be slid open from its previous item, so each bind closes it
        // first.
        layout.closeSlide();
        holder.cardView.bindCardData(item);
        // A new listener is set on each bind so the click reports the item now shown, not the one
        // the row was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            }
        });
        return layout;
    }

    public static class CardViewHolder {
        public PositionedCardView cardView;
        public SlideLayout slideLayout;
        public ViewGroup container;
    }

    public static abstract interface OnCardClickListener {
        public abstract void onClick(CardItem cardItem);
    }
}

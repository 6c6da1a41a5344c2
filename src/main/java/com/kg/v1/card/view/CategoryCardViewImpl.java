/*
 * Shows a single title line for a category entry, filled from the card item's title after it
 * passes through NumberFormatUtil.format.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardItem;
import com.briledex.v1.global.NumberFormatUtil;

public class CategoryCardViewImpl extends AbsCardItemViewForMain {

    private TextView titleView;

    public CategoryCardViewImpl(Context context) {
        super(context);
        // The whole card starts disabled, so it does not take clicks or show a pressed state.
        setEnabled(false);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.category_title);
    }

    @Override
    protected void renderCardData(CardItem item) {
        if (titleView != null) {
            titleView.setText(NumberFormatUtil.format(item.getTitle()));
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_follow_catrgory_item;
    }
}

/*
 * Block footer card whose arrow shows and toggles an expanded flag for local video blocks. A click
 * flips selected2 on the bound item and sends BlockMore. renderCardData then picks the up or down
 * arrow from that same flag.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanveto.player.R;
import com.kg.v1.card.BlockType;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;

/**
 * 板块尾部
 */
public class BlockFooterCardItemViewImpl extends AbsCardItemViewForMain {

    private ImageView arrowView;

    public BlockFooterCardItemViewImpl(Context context) {
        super(context);
    }

    public BlockFooterCardItemViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.item_container).setOnClickListener(this);
        arrowView = (ImageView) findViewById(R.id.card_block_item_footer_img);
    }

    @Override
    public void onContentClick(View view) {
        switch (view.getId()) {
            case R.id.item_container:
                // Other block types ignore the click and send no event.
                if (cardDataItem.getBlockType() == BlockType.LocalVideo) {
                    cardDataItem.setSelected2(!cardDataItem.isSelected2());
                    dispatchCardEvent(CardEvent.BlockMore);
                }
                break;
        }
    }

    @Override
    protected void renderCardData(CardItem item) {
        // Reads the bound cardDataItem field, not the item parameter. For other block types the
        // arrow image is left as it was.
        if (cardDataItem.getBlockType() == BlockType.LocalVideo) {
            if (cardDataItem.isSelected2()) {
                arrowView.setImageResource(R.drawable.c_arrow_top_selector);
            } else {
                arrowView.setImageResource(R.drawable.c_arrow_bottom_selector);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.card_item_block_footer;
    }

}

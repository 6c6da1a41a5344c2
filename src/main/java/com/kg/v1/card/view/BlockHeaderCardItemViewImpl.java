/*
 * Block header card that shows the item title above a split area. On each bind, renderCardData
 * sets visibility and margins from the title and the pinned state. Because views are recycled,
 * both branches set every value they change, so nothing is left over from a previous item.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardItem;

/**
 * 板块头部视图
 */
public class BlockHeaderCardItemViewImpl extends AbsCardItemViewLinearLayoutForMain {

    private View containerView;
    private TextView titleView;
    private TextView moreView;
    private ImageView moreIcon;
    private View splitArea;

    public BlockHeaderCardItemViewImpl(Context context) {
        super(context);
    }

    public BlockHeaderCardItemViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        containerView = findViewById(R.id.item_container);
        containerView.setOnClickListener(this);

        splitArea = findViewById(R.id.card_item_block_split_area);

        titleView = (TextView) findViewById(R.id.card_block_item_header_tx);
        moreView = (TextView) findViewById(R.id.card_block_item_header_more_tx);
        moreIcon = (ImageView) findViewById(R.id.card_block_item_header_img);
    }

    @Override
    protected void renderCardData(CardItem item) {
        // Without a title, the header row is hidden and the split area gets a margin_8 gap above
        // and below. With a title, both margins go back to zero.
        if (TextUtils.isEmpty(item.getTitle())) {
            containerView.setVisibility(View.GONE);

            MarginLayoutParams lp = (MarginLayoutParams) splitArea.getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.margin_8);
            lp.bottomMargin = lp.topMargin;
            splitArea.setLayoutParams(lp);
        } else {
            containerView.setVisibility(View.VISIBLE);

            MarginLayoutParams lp = (MarginLayoutParams) splitArea.getLayoutParams();
            lp.topMargin = 0;
            lp.bottomMargin = lp.topMargin;
            splitArea.setLayoutParams(lp);

            titleView.setText(item.getTitle());
        }

        // The more icon is hidden on every bind, whatever the data.
        moreIcon.setVisibility(GONE);
        // Pinned items drop the split area.
        splitArea.setVisibility(cardDataItem.isPinned() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.card_item_block_header;
    }

}

/*
 * Header card for the all-comments block, showing the item title and a split area that pinned
 * items hide.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.card.CardItem;

/**
 * 全部评论板块头部视图
 */
public class CommentAllHeaderCardViewImpl extends AbsCardItemViewLinearLayoutForMain {

    private TextView titleView;
    private TextView newView;
    private TextView lastView;
    private View splitArea;

    public CommentAllHeaderCardViewImpl(Context context) {
        super(context);
    }

    public CommentAllHeaderCardViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        splitArea = findViewById(R.id.card_item_block_split_area);

        titleView = (TextView) findViewById(R.id.card_block_item_header_tx);
        newView = (TextView) findViewById(R.id.comment_new_tx);
        lastView = (TextView) findViewById(R.id.comment_last_tx);

        //隐藏最新和最热按钮
        newView.setVisibility(View.GONE);
        lastView.setVisibility(View.GONE);


        // Click listeners stay attached to the hidden buttons. This class inherits the empty
        // onContentClick, so such clicks have no effect here.
        newView.setOnClickListener(this);
        lastView.setOnClickListener(this);
    }

    @Override
    protected void renderCardData(CardItem item) {
        titleView.setText(item.getTitle());
        splitArea.setVisibility(cardDataItem.isPinned() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.card_item_comment_all_header;
    }

}

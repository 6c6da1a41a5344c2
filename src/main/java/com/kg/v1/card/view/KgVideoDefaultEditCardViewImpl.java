/*
 * Extends the default video card with a selection checkbox for edit mode. renderCardData reveals
 * or hides the checkbox by scrolling the item container. In edit mode a tap toggles the item's
 * selection, syncs the checkbox and dispatches EDIT_CARD instead of the normal click handling.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;

public class KgVideoDefaultEditCardViewImpl extends KgVideoDefaultCardViewImpl {
	
	private CheckBox selectCheckBox;
	private RelativeLayout itemContainer;
	private int checkBoxSpace;

	public KgVideoDefaultEditCardViewImpl(Context context) {
		super(context);
	}

	public KgVideoDefaultEditCardViewImpl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void showCheckBox() {
		// A negative scroll shifts the container's content right by the checkbox width plus its
		// margins.
		itemContainer.scrollTo(-checkBoxSpace, 0);
	}
	
	private void hideCheckBox() {
		itemContainer.scrollTo(0, 0);
	}

	@Override
	protected void initViews() {
		super.initViews();
		selectCheckBox = (CheckBox) findViewById(R.id.item_check);
		itemContainer = (RelativeLayout) findViewById(R.id.item_container);
		// measure(0, 0) is an UNSPECIFIED measure in both directions, so the checkbox has a
		// measured width before any layout pass; the width is computed only once.
		selectCheckBox.measure(0, 0); 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectCheckBox.getLayoutParams();
		checkBoxSpace = selectCheckBox.getMeasuredWidth() + params.leftMargin + params.rightMargin ;
	}

	@Override
	public void onContentClick(View view) {
		if (cardDataItem.isEditMode()) {
			// The item's flag is the source of truth, and the checkbox is set from it after the
			// toggle.
			cardDataItem.setSelected(!cardDataItem.isSelected());
			selectCheckBox.setChecked(cardDataItem.isSelected());
			dispatchCardEvent(CardEvent.EDIT_CARD);
		} else {
			super.onContentClick(view);
		}
	}

	@Override
	protected void renderCardData(CardItem item) {
		// Parent rendering runs first, and the checkbox state is applied after it on every render,
		// so a reused view also scrolls back when edit mode is off.
		super.renderCardData(item);
		if (item.isEditMode()) {
			showCheckBox();
			selectCheckBox.setChecked(item.isSelected());
		} else {
			hideCheckBox();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.kg_v1_card_item_video_default_edit;
	}
}

/*
 * Adds a delete mode to the card list: a title-bar button opens a bottom action area to select all
 * or none and delete the checked cards. Edit mode is not a flag but the area's height, non-zero
 * meaning open; the height is measured on first layout and then collapsed to 0. A CardEditAdapter
 * keeps the selection, and its EDIT_CARD events update the select-all label and the delete count.
 * Subclasses supply the title and perform the deletion.
 */
package com.kg.v1.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.app.AppContext;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEditAdapter;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.toast.ToastManager;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.utils.DensityUtils;
import video.perfection.com.commonbusiness.card.CardData;
import video.perfection.com.commonbusiness.card.CardPresenter;

import java.util.List;

public abstract class AbsEditableCardFragment extends
		AbsCardFragmentDefaultPullToRefreshForMain implements View.OnClickListener,
		CommandListener {

	/**
	 * Hides the base field; createCardAdapter stores and returns the same object, so both fields
	 * refer to one CardEditAdapter.
	 */
	protected CardEditAdapter mCardAdapter;
	private int editorExecuteAreaHeight;
	private View editorExecuteArea;
	private ImageView editView;
	/**
	 * True when the next select tap should select all; the label then shows choice_none.
	 */
	private boolean isChoiceAll = true;
	private TextView choiceTx;
	private TextView deleteTx;

	protected abstract int getTitle();

	protected abstract void executeDelete(List<CardItem> selectedCards);

	@Override
	protected boolean isPullModeBoth() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back_img) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_more_tx) {
			switchEditMode();
		} else if (id == R.id.choice_all_tx) {
			// Flips the selection and reapplies edit mode, which selects or clears every card and
			// refreshes the delete count.
			isChoiceAll = !isChoiceAll;
			choiceTx.setText(isChoiceAll ? R.string.choice_none
					: R.string.choice_all);
			editChange(true);
		} else if (id == R.id.delete_tx) {
			// The selection is read before removal, so executeDelete still receives the removed
			// cards.
			List<CardItem> selectedCards = mCardAdapter.getSelectedCards();
			if (selectedCards != null && !selectedCards.isEmpty()) {
				mCardAdapter.removeSelectedCards();
				isChoiceAll = false;
				choiceTx.setText(R.string.choice_all);
				setDeleteText();
				executeDelete(selectedCards);
			} else {
				ToastManager.getInstance().show(
						AppContext.getContext(),
						AppContext.getContext().getResources()
								.getString(R.string.edit_delete_tip));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused across view recreation.
		if (null == mView) {
			mView = inflater.inflate(R.layout.poly_v2_favorite_fragment,
					container, false);
			((TextView) mView.findViewById(R.id.title)).setText(getTitle());
			mView.findViewById(R.id.title_back_img).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.title_back_img).setOnClickListener(this);
			editView = ((ImageView) mView.findViewById(R.id.title_more_tx));
			editView.setImageResource(R.drawable.c_mine_del_selector);
			editView.setPadding(DensityUtils.dip2px(getContext(), 12), 0,
					DensityUtils.dip2px(getContext(), 22), 0);
			editView.setOnClickListener(this);
			editView.setVisibility(View.VISIBLE);
			editorExecuteArea = mView.findViewById(R.id.editor_execute_area);
			// Measures the full action-area height on first layout, then unregisters and collapses
			// it, so edit mode starts closed and can later animate back to the measured height.
			editorExecuteArea.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							editorExecuteAreaHeight = editorExecuteArea
									.getMeasuredHeight();
							editorExecuteArea.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							setVisibleHeight(0);
						}
					});
			choiceTx = (TextView) mView.findViewById(R.id.choice_all_tx);
			choiceTx.setOnClickListener(this);
			deleteTx = (TextView) mView.findViewById(R.id.delete_tx);
			deleteTx.setOnClickListener(this);
			// Runs the base setup inside this layout, then forces the covering tip style.
			super.onCreateView();
			mTips.setStyle(true);
		}
		return mView;
	}

	@Override
	public boolean onBackPressed() {
		// While the action area is open, back leaves edit mode and returns true so the activity
		// ignores it.
		if (getVisibleHeight() != 0) {
			isChoiceAll = false;
			editChange(false);
			choiceTx.setText(R.string.choice_all);
			return true;
		}
		return false;
	}

	public void switchEditMode() {
		// Does nothing on an empty list; otherwise opens edit mode with nothing selected, or
		// closes it.
		if (mCardAdapter != null && mCardAdapter.getCount() > 0) {
			if (getVisibleHeight() == 0) {
				isChoiceAll = false;
				editChange(true);
				choiceTx.setText(R.string.choice_all);
			} else {
				editChange(false);
			}
		}
	}

	@Override
	protected CardAdapter createCardAdapter() {
		// Created once; later calls return the same adapter.
		if (mCardAdapter == null) {
			mCardAdapter = new CardEditAdapter(getActivity(),
					new EditCardEventListener(getActivity()));
		}
		return mCardAdapter;
	}

	private void setDeleteText() {
		if (mCardAdapter != null) {
			int count = mCardAdapter.getSelectedCards() == null ? 0
					: mCardAdapter.getSelectedCards().size();
			// With 3 cards selected the count part is "(3)"; with none it is empty.
			deleteTx.setText(getResources().getString(R.string.delete_count,
					count == 0 ? "" : "(" + count + ")"));
		}
	}

	private void editChange(boolean isInEditMode) {
		// Entering edit mode sets the load-more gate, so no more pages load while editing; leaving
		// clears it.
		setActive(isInEditMode);
		if (isInEditMode) {
			if (isChoiceAll) {
				mCardAdapter.setAllSelected(true);
			} else {
				mCardAdapter.setAllSelected(false);
			}
			mCardAdapter.setEditMode(true);
			setDeleteText();
			smoothScrollEditorExecuteArea(editorExecuteAreaHeight);// 显示编辑区
		} else {
			mCardAdapter.setEditMode(false);
			smoothScrollEditorExecuteArea(0);// 隐藏编辑区
		}
	}

	/**
	 * Animates from the current height to the target over 100 ms; on SDK 11 and lower the height
	 * is set at once.
	 */
	private void smoothScrollEditorExecuteArea(int to) {
		if (Build.VERSION.SDK_INT > 11) {
			ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), to);
			animator.setDuration(100).addUpdateListener(
					new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Stops updating once the fragment is detached.
							if (!isAdded()) {
								return;
							}
							if (Build.VERSION.SDK_INT >= 11) {
								setVisibleHeight((Integer) animation
										.getAnimatedValue());
							}
						}
					});
			animator.start();
		} else {
			setVisibleHeight(to);
		}
	}

	public int getVisibleHeight() {
		return editorExecuteArea == null ? 0 : editorExecuteArea
				.getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0)
			height = 0;
		ViewGroup.LayoutParams lp = editorExecuteArea.getLayoutParams();
		lp.height = height;
		editorExecuteArea.setLayoutParams(lp);
	}

	private class EditCardEventListener extends CardEventHandler {

		public EditCardEventListener(Activity activity) {
			super(activity);
		}

		@Override
		public void onCardEvent(CardData cardItem, CardPresenter cardPresenter) {
			onCardEvent((CardItem) cardItem, (CardEventItem) cardPresenter);
		}

		@Override
		public final void onCardEvent(CardItem cardItem, CardEventItem cardEvent) {
			// For EDIT_CARD events select-all follows the selection: with 5 cards and 5 selected
			// it becomes true and the label shows choice_none. Other events go to the default
			// handler.
			if (cardEvent.getEvent() == CardEvent.EDIT_CARD
					&& mCardAdapter != null) {
				if (mCardAdapter.getSelectedCards() != null
						&& mCardAdapter.getSelectedCards().size() == mCardAdapter
								.getCount()) {
					isChoiceAll = true;
				} else {
					isChoiceAll = false;
				}
				choiceTx.setText(isChoiceAll ? R.string.choice_none
						: R.string.choice_all);
				setDeleteText();
			} else {
				super.onCardEvent(cardItem, cardEvent);
			}
		}
	}
}

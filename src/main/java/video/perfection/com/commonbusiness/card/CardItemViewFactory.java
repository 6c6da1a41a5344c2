package video.perfection.com.commonbusiness.card;

import android.content.Context;

/**
 * Card ids passed here are also adapter view types. getViewTypeCount must cover every one of them.
 */
public interface CardItemViewFactory<D extends CardData, P extends CardPresenter> {

  /**
   * Provides a new card item view for the given card id.
   */
  CardItemView<D, P> createCardItemView(Context context, int cardId);

  /**
   * How many view types this factory can create.
   */
  int getViewTypeCount();
}

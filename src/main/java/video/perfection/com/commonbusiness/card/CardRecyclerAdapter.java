package video.perfection.com.commonbusiness.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose item views are created by a CardItemViewFactory, one view type per
 * card id.
 */
public class CardRecyclerAdapter<D extends CardData, P extends CardPresenter>
    extends RecyclerView.Adapter {
  protected Context context;
  protected CardItemViewFactory<D, P> itemViewFactory;
  protected CardEventListener<D, P> cardEventListener;
  protected List<D> items;

  public CardRecyclerAdapter(Context context, CardEventListener<D, P> cardEventListener,
                             CardItemViewFactory<D, P> itemViewFactory) {
    this.context = context;
    this.itemViewFactory = itemViewFactory;
    if (itemViewFactory == null) {
      throw new IllegalArgumentException("ICardItemViewFactory must be not null");
    }
    this.cardEventListener = cardEventListener;
    this.items = new ArrayList<>(32);
  }

  /**
   * Get the amount of items in the adapter.
   *
   * @return Amount, 0 when there is no item list.
   */
  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public int getItemViewType(int i) {
    // The card id is the view type and reaches createCardViewHolder as viewType.
    final CardData item = items.get(i);
    return item.getCardId();
  }

  /**
   * Creates the ViewHolder through {@link #createCardViewHolder(ViewGroup, int)}.
   *
   * @param parent   The parent view.
   * @param viewType The view type
   * @return A new ViewHolder that holds a View of the given view type.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCardViewHolder(parent, viewType);
  }

  /**
   * Called by RecyclerView to display the item data at the specified position.
   *
   * @param viewHolder The ViewHolder which should be updated to represent the contents of the item
   *                   at the given position in the data set.
   * @param i          The position of the item within the adapter's data set.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    // The cast holds because onCreateViewHolder only returns CardViewHolder.
    bindViewHolder((CardViewHolder) viewHolder, i);
  }

  public void addItems(List<D> list, boolean addFirst) {
    if (list == null || list.isEmpty()) {
      return;
    }
    if (addFirst) {
      items.addAll(0, list);
    } else {
      items.addAll(list);
    }
    // An insert at the front shifts every position, so the whole set is refreshed.
    if (addFirst) {
      notifyDataSetChanged();
    } else {
      // If the list was empty before, refresh everything. Otherwise only the new tail is
      // announced: 10 items plus 5 appended gives notifyItemRangeInserted(10, 5).
      if (items.size() == list.size()) notifyDataSetChanged();
      else notifyItemRangeInserted(items.size() - list.size(), list.size());
    }
  }

  /**
   * Binds the item at the given index to the card view of the viewHolder.
   *
   * @param viewHolder viewHolder.
   * @param i          The position to bind the viewholder view to.
   */
  public void bindViewHolder(CardViewHolder viewHolder, int i) {
    final CardData item = items.get(i);
    viewHolder.cardView.bindCardData(item);
  }

  /**
   * Returns the position as the item id.
   */
  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change when items are added in front or cleared.
    return position;
  }

  public void appendItems(List<D> list) {
    addItems(list, false);
  }

  /**
   * Creates the card view for the given view type through the factory and wraps it in a
   * ViewHolder.
   */
  public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
    // viewType is a card id. The listener is set once, when the holder is created.
    CardItemView<D, P> cellView = itemViewFactory.createCardItemView(this.context, viewType);
    cellView.setCardEventListener(cardEventListener);
    return new CardViewHolder<>(cellView.getView());
  }

  public void clearItems() {
    // Clearing an empty list sends no notification.
    if (!items.isEmpty()) {
      items.clear();
      notifyDataSetChanged();
    }
  }

  public List<D> getItems() {
    return items;
  }

  public static class CardViewHolder<Di extends CardData, Pi extends CardPresenter>
      extends RecyclerView.ViewHolder {
    CardItemView<Di, Pi> cardView;

    public CardViewHolder(View v) {
      super(v);
      // getView must return the CardItemView itself, as the abstract views do, or this cast throws
      // ClassCastException.
      cardView = (CardItemView<Di, Pi>) v;
    }
  }
}

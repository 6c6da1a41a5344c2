/*
 * Backs a ListView with an in-memory list of cards. Each row's view type is its card id. New rows
 * are built by the factory and given the shared event listener, and every row, new or recycled, is
 * rebound to its card through bindCardData. The add, remove and clear methods change the list and
 * call notifyDataSetChanged only when something actually changed.
 */
package video.perfection.com.commonbusiness.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose item views are created by a CardItemViewFactory, one view type per card id.
 */
public class CardAdapter<D extends CardData, P extends CardPresenter> extends BaseAdapter {
  protected Context context;
  protected CardItemViewFactory<D, P> itemViewFactory;
  protected CardEventListener<D, P> cardEventListener;
  protected List<D> items;

  public CardAdapter(Context context, CardEventListener<D, P> cardEventListener,
                     CardItemViewFactory<D, P> itemViewFactory) {
    this.context = context;
    this.itemViewFactory = itemViewFactory;
    if (itemViewFactory == null) {
      throw new IllegalArgumentException("ICardItemViewFactory must be not null");
    }
    this.cardEventListener = cardEventListener;
    this.items = new ArrayList<>(32);
  }

  public void addItems(List<D> list, boolean addFirst) {
    if (list == null || list.isEmpty()) {
      return;
    }
    if (addFirst) {
      // Inserting at index 0 keeps the batch order: items [C, D] plus [A, B] gives [A, B, C, D].
      items.addAll(0, list);
    } else {
      items.addAll(list);
    }
    notifyDataSetChanged();
  }

  public void addItem(D item, boolean addFirst) {
    if (item == null) {
      return;
    }
    if (addFirst) {
      items.add(0, item);
    } else {
      items.add(item);
    }
    notifyDataSetChanged();
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  public void removeItemById(int id) {
    D cardData = findItemById(id);
    if (cardData != null) {
      // Only the first card with this id is removed, since findItemById stops at the first match.
      items.remove(cardData);
      notifyDataSetChanged();
    }
  }

  public void appendItems(List<D> list) {
    addItems(list, false);
  }

  public void clearItems() {
    if (!items.isEmpty()) {
      items.clear();
      notifyDataSetChanged();
    }
  }

  public D findItemById(int id) {
    for (D d : items) {
      if (d.getCardId() == id) {
        return d;
      }
    }
    return null;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so it changes whenever items are inserted above.
    return position;
  }

  public List<D> getItems() {
    return items;
  }

  @Override
  public int getItemViewType(int position) {
    D d = items.get(position);
    // ListView requires the type to lie between 0 and getViewTypeCount() - 1, so card ids must fit
    // the factory's type count.
    return d.getCardId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    D d = items.get(position);
    View view;
    if (convertView == null) {
      CardItemView<D, P> cellView = itemViewFactory.createCardItemView(this.context, d.getCardId());
      // The listener is set only when the view is created; a recycled convertView keeps the one it
      // got here.
      cellView.setCardEventListener(cardEventListener);
      view = cellView.getView();
    } else {
      view = convertView;
    }
    CardViewTag<D, P> tag;
    Object obj = view.getTag();
    if (obj instanceof CardViewTag) {
      tag = (CardViewTag<D, P>) obj;
    } else {
      tag = new CardViewTag<>();
      // The cast expects the factory's getView to return the CardItemView itself, as the abstract
      // card views do.
      tag.cardView = (CardItemView<D, P>) view;
      view.setTag(tag);
    }

    tag.cardView.bindCardData(d);

    return view;
  }

  @Override
  public int getViewTypeCount() {
    return itemViewFactory.getViewTypeCount();
  }

  private static class CardViewTag<Di extends CardData, Pi extends CardPresenter> {
    CardItemView<Di, Pi> cardView;
  }
}

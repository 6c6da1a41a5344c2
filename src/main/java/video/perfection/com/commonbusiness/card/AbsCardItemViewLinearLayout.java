/*
 * Same card view contract as the RelativeLayout base, on a LinearLayout. The layout is inflated
 * into this view at construction, bound data is rendered by renderCardData, and clicks are
 * debounced by 200 ms before onContentClick. dispatchEvent passes the bound data, plus a presenter
 * attached to this view, to the listener.
 */
package video.perfection.com.commonbusiness.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 与 AbsCardItemView 相同，但基于 LinearLayout
 */
public abstract class AbsCardItemViewLinearLayout<D extends CardData, P extends CardPresenter>
    extends LinearLayout
    implements CardItemView<D, P> {

  protected D cardDataItem;
  protected CardEventListener<D, P> cardEventListener;
  private long lastClickTime;

  public AbsCardItemViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Runs getLayoutResourceId and initViews while still inside this constructor, before subclass
    // fields are initialized.
    inflateLayout();
  }

  private void inflateLayout() {
    LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), this, true);
    initViews();
  }

  /**
   * 初始化对应的 View
   */
  protected abstract void initViews();

  /**
   * 处理点击事件的逻辑，子类统一使用onContentClick，而不是onclick
   */
  public abstract void onContentClick(View v);

  /**
   * 子类将 cardDataItem 中的数据刷新到对应的UI上
   */
  protected abstract void renderCardData(D cardDataItem);

  @Override
  public final void dispatchEvent(P presenter) {
    if (cardEventListener != null) {
      // Without a listener the call does nothing, so the presenter's getAttachedView keeps
      // whatever it held before.
      presenter.attachView(this);
      this.cardEventListener.onCardEvent(cardDataItem, presenter);
    }
  }

  @Override
  public Object invokeCommand(int id, Object... params) {
    return null;
  }

  @Override
  public final void bindCardData(D cardData) {
    this.cardDataItem = cardData;
    if (cardDataItem == null) {
      // Thrown after the field is set, so a null argument also clears the previously bound item;
      // renderCardData only ever sees non-null data.
      throw new IllegalArgumentException("can't bindCardData2CardView because of params cardDataItem is null");
    }
    renderCardData(cardDataItem);
  }

  @Override
  public final D getCardDataItem() {
    return cardDataItem;
  }

  protected abstract int getLayoutResourceId();

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final void onClick(final View v) {
    // 忽略 200ms 内的重复点击
    if (System.currentTimeMillis() - lastClickTime >= 200) {
      // lastClickTime starts at 0, so the first click always passes.
      lastClickTime = System.currentTimeMillis();
      onContentClick(v);
    }
  }

  @Override
  public final void setCardEventListener(CardEventListener<D, P> cardEventListener) {
    this.cardEventListener = cardEventListener;
  }
}

/*
 * Base card view on a RelativeLayout. Construction inflates the subclass layout into this view and
 * calls initViews. bindCardData hands the data to renderCardData, and clicks reach onContentClick
 * only after a 200 ms debounce. dispatchEvent attaches this view to a presenter and passes it,
 * with the bound data, to the listener set through setCardEventListener.
 */
package video.perfection.com.commonbusiness.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 基于 RelativeLayout 的 CardItemView，绑定 CardData 并把事件通过 Presenter 交给监听器处理。
 */
public abstract class AbsCardItemView<D extends CardData, P extends CardPresenter>
    extends RelativeLayout
    implements CardItemView<D, P> {

  /**
   * 绑定的 D 对象
   */
  protected D cardDataItem;
  /**
   * 通知 Presenter 的对象
   */
  protected CardEventListener<D, P> cardEventListener;
  /**
   * 记录上一次的点击事件
   */
  private long lastClickTime;

  public AbsCardItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Called from the constructor, so getLayoutResourceId and initViews run before any subclass
    // field initializer or constructor body.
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
      // The listener can reach this view through the presenter's getAttachedView.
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
      // A null argument throws before renderCardData runs, so subclasses never render null.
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
      // Example: a click accepted at 1000 ms, then a click at 1150 is dropped (150 < 200), and one
      // at 1250 passes, because the gap is measured from the last accepted click.
      lastClickTime = System.currentTimeMillis();
      onContentClick(v);
    }
  }

  @Override
  public final void setCardEventListener(CardEventListener<D, P> cardEventListener) {
    this.cardEventListener = cardEventListener;
  }
}

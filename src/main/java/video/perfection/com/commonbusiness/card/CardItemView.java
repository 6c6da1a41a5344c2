package video.perfection.com.commonbusiness.card;

import android.view.View;

/**
 * The card acts as its own click listener. The abstract views filter clicks and pass them to
 * onContentClick. The adapters cast the view returned by getView back to this type, so getView
 * must return this object.
 */
public interface CardItemView<D extends CardData, P extends CardPresenter>
    extends View.OnClickListener {

  /**
   * 通知 Presenter 卡片的状态发生变化, 参看 @AbsCardItemView
   */
  void dispatchEvent(P presenter);

  /**
   * Commands handled by this method.
   *
   * @param cmdType The type of the command.
   * @param params  The additional params.
   */
  Object invokeCommand(int cmdType, Object... params);

  /**
   * 绑定数据到 View 上
   */
  void bindCardData(D cardData);

  /**
   * 获取 Card 对应的实体数据对象
   */
  D getCardDataItem();

  /**
   * Returns the View of this card item.
   */
  View getView();

  /**
   * 设置事件监听器
   */
  void setCardEventListener(CardEventListener<D, P> listener);
}

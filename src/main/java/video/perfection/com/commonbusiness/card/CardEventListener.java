package video.perfection.com.commonbusiness.card;

/**
 * Called by dispatchEvent once the presenter already has the view attached.
 */
public interface CardEventListener<D extends CardData, P extends CardPresenter> {
  /**
   * Handle events with this method.
   */
  void onCardEvent(D cardData, P presenter);
}

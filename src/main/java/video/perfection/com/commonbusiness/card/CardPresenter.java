package video.perfection.com.commonbusiness.card;

/**
 * presenters for card.
 */
public class CardPresenter<V extends CardItemView> {
  private int id;
  private V view;

  public CardPresenter(int id) {
    this.id = id;
  }

  /**
   * Bind the view that dispatched this presenter.
   *
   * @param view CardItemView
   */
  public void attachView(V view) {
    // Each dispatchEvent replaces the view. It is null before the first dispatch.
    this.view = view;
  }

  /**
   * Get the attached view.
   *
   * @return View
   */
  public V getAttachedView() {
    return view;
  }
}

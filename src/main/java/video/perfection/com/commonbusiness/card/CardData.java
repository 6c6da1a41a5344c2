/*
 * Holds a card's id with selected and expanded flags and flattens them to a Parcel and back; the
 * id also serves as the adapters' view type.
 */
package video.perfection.com.commonbusiness.card;

import android.os.Parcel;
import android.os.Parcelable;

public class CardData implements Parcelable {
  /**
   * Parcelable requires this static CREATOR to rebuild instances; newArray only allocates an empty
   * array.
   */
  public static final Creator<CardData> CREATOR = new Creator<CardData>() {
    @Override
    public CardData createFromParcel(Parcel source) {
      return new CardData(source);
    }

    @Override
    public CardData[] newArray(int size) {
      return new CardData[size];
    }
  };

  /**
   * Card id, also used as the item view type by the adapters.
   */
  private int cardId;
  /**
   * Whether the card is selected.
   */
  private boolean selected;
  /**
   * Whether the card is expanded.
   */
  private boolean expanded;

  public CardData(int cardId) {
    this.cardId = cardId;
  }

  public CardData(Parcel in) {
    // Reads in the same order writeToParcel writes: id, then selected, then expanded, each flag as
    // 1 or 0.
    cardId = in.readInt();
    selected = in.readInt() == 1;
    expanded = in.readInt() == 1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getCardId() {
    return cardId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(cardId);
    // Any change to this order must be mirrored in the Parcel constructor.
    dest.writeInt(selected ? 1 : 0);
    dest.writeInt(expanded ? 1 : 0);
  }

  public boolean isExpanded() {
    return expanded;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}

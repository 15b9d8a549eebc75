/*
 * Turns configuration items into an ordered list of cart rows, optionally inserting empty spacer
 * rows before each header-like item and after the last one. Each row carries a 1-based position
 * that sets its order and, together with type and item, its identity.
 */
package app.ui.navigation;

import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An entry of the cart list: either a configuration item or an empty spacer. */
public final class CartEntry implements Serializable, Comparable {

  public enum CartEntryType {
    CART_ITEM,
    EMPTY;

    private CartEntryType() {}
  }

  public final CartEntryType type;
  public final int position;
  /**
   * Null for EMPTY entries; buildEntries sets it on every CART_ITEM.
   */
  public ConfigurationViewItem item;

  public CartEntry(final int position, final CartEntryType type) {
    this.position = position;
    this.type = type;
  }

  /**
   * Builds the sorted cart entries; when {@code adjustForEmpties} is set, an empty entry is added
   * before each header and at the end.
   */
  public static List<CartEntry> buildEntries(
      final List<ConfigurationViewItem> cartItems, boolean adjustForEmpties) {
    int position = 0;
    final List<CartEntry> entries = new ArrayList<>();
    // Sorts the caller's list in place, so the list must be modifiable and its items comparable.
    Collections.sort(cartItems);
    for (final ConfigurationViewItem item : cartItems) {
      switch (item.getType()) {
        case ACCESSORY:
        case ACCESSORY_CHOOSER:
        case PRODUCT_CHOOSER:
        case SHADE:
        case SHADE_CATEGORY_CHOOSER:
          // With spacers, FURNITURE, ACCESSORY, SHADE_HEADER, SHADE gives EMPTY 1, FURNITURE 2,
          // ACCESSORY 3, EMPTY 4, SHADE_HEADER 5, SHADE 6 and a closing EMPTY 7. Without spacers
          // the positions run from 1 to 4.
          final CartEntry entry = new CartEntry(++position, CartEntryType.CART_ITEM);
          entry.item = item;
          entries.add(entry);
          break;
        case ACCESSORY_HEADER:
        case FURNITURE:
        case SHADE_HEADER:
          if (adjustForEmpties) {
            entries.add(new CartEntry(++position, CartEntryType.EMPTY));
          }
          final CartEntry header = new CartEntry(++position, CartEntryType.CART_ITEM);
          header.item = item;
          entries.add(header);
          break;
        default:
          // Any type not listed above throws, so a new item type needs a case here.
          throw new IllegalArgumentException("Unknown cart item type");
      }
    }

    if (adjustForEmpties) {
      entries.add(new CartEntry(++position, CartEntryType.EMPTY));
    }

    // Positions are assigned in ascending order, so this sort leaves the order unchanged.
    Collections.sort(entries);
    return entries;
  }

  @Override
  public int compareTo(final Object that) {
    final CartEntry entry = (CartEntry) that;
    return Integer.compare(position, entry.position);
  }

  @Override
  public boolean equals(final Object object) {
    // Requires the exact class, then equal type, position and item; hashCode combines the same
    // three fields.
    if (object == null || object.getClass() != CartEntry.class) {
      return false;
    }

    final CartEntry that = (CartEntry) object;
    if (!type.equals(that.type)) {
      return false;
    }
    if (position != that.position) {
      return false;
    }

    if (item == null) {
      return that.item == null;
    } else {
      return item.equals(that.item);
    }
  }

  @Override
  public int hashCode() {
    int result = type.hashCode();
    result = 31 * result + position;
    result = 31 * result + (item == null ? 0 : item.hashCode());
    return result;
  }
}

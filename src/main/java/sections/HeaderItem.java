/*
 * Marker type for items that act as section headers in a list.
 */
package sections;

import ui.adapter.ChooserItemData;

public interface HeaderItem<VH extends ChooserItemData> extends SearchItemAdapterItem<VH> {

}

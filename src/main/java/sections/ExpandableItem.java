/*
 * Contract for a list item that can be expanded or collapsed, exposing its children and a click
 * hook.
 */
package sections;

import ui.adapter.ChooserItemData;

import java.util.List;

public interface ExpandableItem<VH extends ChooserItemData, S extends SearchItemAdapterItem> extends SearchItemAdapterItem<VH> {

    boolean isExpanded();

    void setExpanded(final boolean expanded);

    List<S> getChildren();

    void onClick();

}

package sections;

import holders.BaseHolder;

import java.util.List;

/**
 * An item that holds child items and an expanded flag.
 */
public interface ExpandableItem<VH extends BaseHolder, S extends SearchItemAdapterItem> extends SearchItemAdapterItem<VH> {

    boolean isExpanded();

    void setExpanded(final boolean expanded);

    List<S> getChildren();

    void onClick();

}

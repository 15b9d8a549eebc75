package com.talrerel.quadenix.core.model.objects.runtime.search;

import com.talrerel.quadenix.core.model.objects.server.ServerTag;

import java.util.List;

/** A criterion the user switches on or off: one simple tag. */
public class SearchItemBasic extends SearchItem {
    private final ServerTag tag;
    private boolean value;

    public SearchItemBasic(final ServerTag tag, final int position) {
        super(SearchItemType.BASIC, position, tag.name());
        this.tag = tag;
    }

    public ServerTag tag() {
        return tag;
    }

    public boolean selected() {
        return value;
    }

    public void setValue(final boolean value) {
        this.value = value;
    }

    /** Switched on when the tag is among the selected ids of the item's group. */
    public void loadSelection(final List<Long> selectedValueIds) {
        value = selectedValueIds != null && selectedValueIds.contains(tag.id());
    }

    @Override
    public void reset() {
        value = false;
    }
}

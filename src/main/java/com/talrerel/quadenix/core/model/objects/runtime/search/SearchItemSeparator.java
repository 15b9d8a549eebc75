package com.talrerel.quadenix.core.model.objects.runtime.search;

/** A line between two groups of criteria. */
public class SearchItemSeparator extends SearchItem {
    public SearchItemSeparator(final int position) {
        super(SearchItemType.SEPARATOR, position, null);
    }

    @Override
    public void reset() {
    }
}

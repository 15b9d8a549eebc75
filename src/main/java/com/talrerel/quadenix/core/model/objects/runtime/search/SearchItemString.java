package com.talrerel.quadenix.core.model.objects.runtime.search;

/** The free text the user searches for. */
public class SearchItemString extends SearchItem {
    private String value = "";

    public SearchItemString(final String label, final int position) {
        super(SearchItemType.STRING, position, label);
    }

    /** Never null: an empty text when none was typed. */
    public String value() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public void reset() {
        value = "";
    }
}

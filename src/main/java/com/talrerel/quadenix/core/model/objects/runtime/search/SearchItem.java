/*
 * Base for the entries of a search form list. Each item carries a type, a list position and a
 * display label. Equality and hashing use the type and the position. Ordering uses the position
 * alone, and each subclass defines its own reset.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search;

import java.io.Serializable;

import app.util.DateUtils;

public abstract class SearchItem implements Serializable, Comparable<SearchItem> {
    private final String label;
    public final int position;
    private final SearchItemType type;

    public SearchItem(SearchItemType type, int position, String label) {
        this.type = type;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean equals(Object other) {
        // The label is ignored, so two items of the same type at the same position are equal even
        // if their labels differ.
        if (!(other instanceof SearchItem)) return false;

        SearchItem otherItem = (SearchItem) other;

        if (!type().equals(otherItem.type())) return false;
        if (position != otherItem.position) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = DateUtils.combineHash(hash, type);
        hash = DateUtils.combineHash(hash, position);
        return hash;
    }

    /**
     * Ordering ignores type, so in a sorted set such as a TreeSet, two items sharing a position
     * count as one element.
     */
    @Override
    public int compareTo(SearchItem other) {
        return Integer.compare(position, other.position);
    }

    public String label() {
        return label;
    }

    public abstract void reset();

    public SearchItemType type() {
        return type;
    }

    public enum SearchItemType {
        BASIC, MULTIPLE, MULTIPLE_SUBITEM, SEPARATOR, STRING
    }
}

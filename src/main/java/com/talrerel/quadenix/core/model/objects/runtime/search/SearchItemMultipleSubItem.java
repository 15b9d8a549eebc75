/*
 * One row under a SearchItemMultiple, bound to a single tag and labelled with the tag's
 * categorized name. Its selected state is not stored here: it lives in the parent's choices map
 * and is read and written through the parent.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search;

import com.talrerel.quadenix.core.model.objects.server.ServerTag;

public class SearchItemMultipleSubItem extends SearchItem {
    private final SearchItemMultiple parent;
    private final ServerTag tag;
    private final boolean isDefault;

    public SearchItemMultipleSubItem(SearchItemMultiple parent, ServerTag tag, int position) {
        this(parent, tag, position, false);
    }

    public SearchItemMultipleSubItem(SearchItemMultiple parent, ServerTag tag, int position, boolean isDefault) {
        super(SearchItemType.MULTIPLE_SUBITEM, position, tag.nameWhenCategorized());
        this.parent = parent;
        this.tag = tag;
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return parent.isSelected(this);
    }

    /** Sets the choice in the parent; ShadeSearch.setSearchMultipleSubItem then applies it to the search. */
    public void setSelected(boolean selected) {
        // Writes only tags the parent already holds. It neither recomputes the parent's default
        // flag nor calls addTag/removeTag.
        if (parent.choices().containsKey(tag)) parent.choices().put(tag, selected);
    }

    public SearchItemMultiple parent() {
        return parent;
    }

    /**
     * Nothing to clear locally, since the parent's reset rewrites the flag for this tag.
     */
    @Override
    public void reset() {

    }

    public ServerTag tag() {
        return tag;
    }
}

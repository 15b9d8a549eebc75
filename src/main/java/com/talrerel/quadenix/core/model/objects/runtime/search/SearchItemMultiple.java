/*
 * A multi-choice search item. It keeps a sorted map from tags to selected flags and a sorted set
 * of sub-items, one per tag, placed at the positions right after its own. The constructor adds a
 * default tag with a negative id that stands for "nothing chosen". loadSelection and setSelected
 * recompute it so it is selected exactly when no real tag (id >= 0) is. setSelected also passes
 * each real-tag change to a ShadeSearch through addTag/removeTag, keyed by this item's position.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search;

import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.ServerTag;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class SearchItemMultiple extends SearchItem {
    private final SortedMap<ServerTag, Boolean> choices = new TreeMap<>();
    private final TreeSet<SearchItemMultipleSubItem> subItems = new TreeSet<>();
    private final ServerTag defaultTag;
    private boolean isExpanded;

    public SearchItemMultiple(Catalog catalog, String defaultName, String label, int position) {
        super(SearchItemType.MULTIPLE, position, label);
        // Negative id marks the default "no selection" choice
        defaultTag = new ServerTag(Long.MIN_VALUE, defaultName, catalog, Integer.MIN_VALUE);
        choices.put(defaultTag, true);
        // The default sub-item takes position + 1, so every real sub-item comes after it.
        subItems.add(new SearchItemMultipleSubItem(this, defaultTag, position + 1, true));
    }

    public void addChoices(List<ServerTag> sortedTags) {
        // Positions continue after the existing sub-items, and subItems.size() already counts the
        // default. For example, at position 10 with only the default sub-item at 11, startPoint is
        // 12, so the tags get 12, 13 and so on. A later call appends after those.
        int startPoint = position + subItems.size() + 1;
        for(ServerTag tag : sortedTags) {
            choices.put(tag, false);
            subItems.add(new SearchItemMultipleSubItem(this, tag, startPoint++));
        }
    }

    public void loadSelection(List<Long> selectedValueIds) {
        for(Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            // Only real tags are set from the id list. The default's flag is derived afterwards
            // from the count of selected real tags.
            if (entry.getKey().id() >= 0) {
                entry.setValue(selectedValueIds.contains(entry.getKey().id()));
            }
        }
        choices.put(defaultTag, selectedItemsCount() <= 0);
    }

    @Override
    public void reset() {
        for(Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            // Leaves only the default selected and clears every real tag. Unlike setSelected, it
            // makes no addTag/removeTag calls.
            entry.setValue(entry.getKey().id() < 0);
        }
    }

    public int selectedItemsCount() {
        int result = 0;
        for(Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            // The default tag is never counted, so the result is the number of real tags chosen.
            if (entry.getKey().id() >= 0 && entry.getValue()) result++;
        }
        return result;
    }

    public void setSelected(ServerTag tag, boolean selected, ShadeSearch parentLeaf) {
        // Choosing the default clears each selected real tag and removes it from the search.
        // Deselecting the default changes no real tag, and the line below then re-selects it if
        // nothing else is chosen.
        if (tag.id() < 0) {
            if (selected) {
                for(Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
                    if (entry.getKey().id() >= 0 && entry.getValue()) {
                        entry.setValue(false);
                        parentLeaf.removeTag(position, entry.getKey().id());
                    }
                }
            }
        } else {
            if (selected) {
                parentLeaf.addTag(position, tag.id());
            } else {
                parentLeaf.removeTag(position, tag.id());
            }
        }
        // A tag missing from choices is still forwarded to parentLeaf above but is not stored
        // here.
        if (choices.containsKey(tag)) choices.put(tag, selected);
        choices.put(defaultTag, selectedItemsCount() <= 0);
    }

    /**
     * Returns the live map, so writes such as the sub-item's setSelected change this item's state
     * directly.
     */
    public Map<ServerTag, Boolean> choices() {
        return choices;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isSelected(SearchItemMultipleSubItem subItem) {
        // The sub-item's tag must be a key in choices, because the stored Boolean is unboxed.
        return choices.get(subItem.tag());
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public Set<SearchItemMultipleSubItem> subItems() {
        return subItems;
    }
}

/*
 * Sorts a catalog's furniture search fields into two groups once, when the object is built: the
 * simple search fields and all the others, for the advanced search. Each group is handed out as a
 * read-only view.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.quadenix.core.model.enums.furniture.SearchField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fields a catalog offers to search its furnitures by: the simple search field, and the
 * others, for the advanced search.
 */
public class FurnitureFields implements Serializable {
    private final List<FurnitureField> simpleFields = new ArrayList<>();
    private final List<FurnitureField> advancedFields = new ArrayList<>();

    /**
     * Each field goes into exactly one list and keeps its given order there. A field whose
     * predefined role is anything but SIMPLE_SEARCH, null included, goes to the advanced list.
     */
    public FurnitureFields(final List<FurnitureField> fields) {
        for (final FurnitureField field : fields) {
            if (field.predefined == SearchField.SIMPLE_SEARCH) {
                simpleFields.add(field);
            } else {
                advancedFields.add(field);
            }
        }
    }

    public List<FurnitureField> simpleFields() { return Collections.unmodifiableList(simpleFields); }

    public List<FurnitureField> advancedFields() { return Collections.unmodifiableList(advancedFields); }

    public boolean hasAdvancedSearch() { return !advancedFields.isEmpty(); }
}

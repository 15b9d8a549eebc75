/*
 * Immutable description of one product sheet field. The constructor copies every value from a
 * mutable ProductSheetFieldTempData into final fields. It also resolves the search label once,
 * keeping a plain form and a form with units, and searchName(boolean) picks between them. Equality
 * uses id, position and predefined search field, and hashing uses id and predefined search field.
 * compareTo lets position decide whenever the id or the predefined search field differ.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.util.ApiMapping;

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType;
import com.talrerel.quadenix.core.model.enums.fields.FieldType;
import com.talrerel.quadenix.core.model.enums.furniture.SearchField;

import java.io.Serializable;

import app.util.DateUtils;

public class ProductSheetField implements Serializable, Comparable<ProductSheetField> {

    private final String icon;
    private final long id;
    private final String name;
    private final SearchField predefinedSearchField;
    private final int position;
    private final FieldSearchType searchType;
    private final String searchName;
    private final String searchNameWithUnits;
    private final String units;
    private final FieldType type;

    public ProductSheetField(final ProductSheetFieldTempData tempData) {
        id = tempData.id;
        type = tempData.type;
        name = tempData.name;
        position = tempData.position;
        icon = tempData.icon;
        units = tempData.units;
        predefinedSearchField = tempData.predefinedSearchField;
        searchType = tempData.searchType;

        // Falls back to the field name when no dedicated search name is given
        searchName = tempData.searchName != null ? tempData.searchName : name;
        // Both labels are built here, so searchName(true) is a plain field read later. With null
        // or empty units, searchNameWithUnits equals searchName.
        final StringBuilder withUnit = new StringBuilder(searchName);
        if (units != null && !units.isEmpty()) {
            // Passes the builder, which already holds the search name, together with " (", the
            // units and ")" to place the units after the name.
            ApiMapping.append(
                    withUnit, " (", units, ")"
            );
        }
        searchNameWithUnits = withUnit.toString();
    }

    @Override
    public boolean equals(final Object object) {
        // Exact class check, so an instance of a subclass is never equal to a ProductSheetField.
        if (object == null || object.getClass() != ProductSheetField.class) {
            return false;
        }

        final ProductSheetField other = (ProductSheetField) object;
        return  DateUtils.equalsNullable(id, other.id)
                && DateUtils.equalsNullable(position, other.position)
                && DateUtils.equalsNullable(predefinedSearchField, other.predefinedSearchField);
    }

    @Override
    public int hashCode() {
        // Position is left out of the hash; objects equal under equals still hash alike because
        // equals also requires matching id and predefined search field.
        return DateUtils.combineHash(
                DateUtils.combineHash(0, id), predefinedSearchField);
    }

    @Override
    public int compareTo(final ProductSheetField other) {
        int ret = DateUtils.compareNullable(id, other.id);
        if (ret == 0) {
            ret = DateUtils.compareNullable(predefinedSearchField, other.predefinedSearchField);
        }
        // Once id or search field differ, position takes priority. With ids 9 and 3 at positions 1
        // and 2, the field with id 9 sorts first. When id and search field both match, the result
        // is 0 whatever the positions. When positions are equal, the id or search field result
        // stands.
        if (ret != 0) {
            final int order = DateUtils.compareNullable(position, other.position);
            if (order != 0) {
                return order;
            }
        }
        return ret;
    }

    public final String icon() {
        return icon;
    }

    public final long id() {
        return id;
    }

    public final String name() {
        return name;
    }

    public final SearchField predefinedSearchField() {
        return predefinedSearchField;
    }

    public final String searchName(final boolean addUnit) {
        return addUnit ? searchNameWithUnits : searchName;
    }

    public final FieldSearchType searchType() {
        return searchType;
    }

    public final FieldType type() {
        return type;
    }

    public final String units() {
        return units;
    }

    /**
     * Mutable carrier filled before construction; searchName may be left null to fall back to
     * name, and units may be null or empty to skip the unit suffix.
     */
    public static class ProductSheetFieldTempData {
        public String icon;
        public long id;
        public String name;
        public int position;
        public SearchField predefinedSearchField;
        public String searchName;
        public FieldSearchType searchType;
        public FieldType type;
        public String units;
    }
}

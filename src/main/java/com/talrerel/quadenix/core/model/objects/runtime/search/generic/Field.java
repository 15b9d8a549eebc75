/*
 * A search criterion with a fixed identity and mutable entered values. The identity is the value
 * type, the search mode, an optional predefined enum constant and the available bounds. A CONTAINS
 * search uses one main value, and a MINMAX search uses a min/max pair. Each value is a BigDecimal
 * for NUMERIC or a String for TEXT, and null means "not entered". isSearchActivated reads these
 * nulls to decide whether the field constrains a search. Equality and hashing use only type,
 * searchType and predefined, so entering values never changes a field's identity in hash sets.
 * stateHashCode covers the entered values instead, and reset clears all six of them.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic;

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType;
import com.talrerel.quadenix.core.model.enums.fields.FieldType;

import java.io.Serializable;
import java.math.BigDecimal;

import app.util.DateUtils;

/**
 * compareTo is left to subclasses, and comparePredefinedData is a final helper for them.
 */
public abstract class Field<PREDEFINED extends Enum> implements Comparable<Field<PREDEFINED>>, Serializable {
    public final FieldType type;
    public final FieldSearchType searchType;
    public final PREDEFINED predefined;
    public final BigDecimal minAvailableValue;
    public final BigDecimal maxAvailableValue;
    public BigDecimal numericMainValue;
    public BigDecimal numericMinValue;
    public BigDecimal numericMaxValue;
    public String textMainValue;
    public String textMinValue;
    public String textMaxValue;

    public Field(FieldType type, FieldSearchType searchType, PREDEFINED predefined, BigDecimal minAvailableValue, BigDecimal maxAvailableValue) {
        this.type = type;
        this.searchType = searchType;
        this.predefined = predefined;
        this.minAvailableValue = minAvailableValue;
        this.maxAvailableValue = maxAvailableValue;
    }

    public final int comparePredefinedData(Field<PREDEFINED> other) {
        // Fields are split first by whether predefined is set. This relies on compareNullable
        // returning 0 only when both fields have a predefined value or both lack one, so
        // other.predefined is non-null when the ordinal is read.
        int compare = DateUtils.compareNullable(predefined != null, other.predefined != null);
        if (compare == 0 && predefined != null) {
            compare = DateUtils.compareNullable(predefined.ordinal(), other.predefined.ordinal());
        }
        return compare;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so fields of different subclasses are never equal.
        // Entered values and available bounds are ignored.
        if (obj == null || obj.getClass() != getClass()) return false;
        Field other = (Field) obj;

        if (!DateUtils.equalsNullable(type, other.type)) return false;
        if (!DateUtils.equalsNullable(searchType, other.searchType)) return false;
        if (!DateUtils.equalsNullable(predefined, other.predefined)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = DateUtils.combineHash(hash, type);
        hash = DateUtils.combineHash(hash, searchType);
        hash = DateUtils.combineHash(hash, predefined);

        return hash;
    }

    /**
     * Only the values that match the search mode and type count. For example, a MINMAX NUMERIC
     * field with only numericMaxValue set is active, while a CONTAINS TEXT field reads only
     * textMainValue, so leftover min/max text does not activate it.
     */
    public final boolean isSearchActivated() {
        switch (searchType) {
            case CONTAINS:
                switch (type) {
                    case NUMERIC: return numericMainValue != null;
                    case TEXT: return textMainValue != null;
                    // Any FieldType other than NUMERIC or TEXT throws here and in the MINMAX
                    // branch.
                    default: throw new IllegalArgumentException("Unsupported type : " + type);
                }
            case MINMAX:
                switch (type) {
                    case NUMERIC: return numericMinValue != null || numericMaxValue != null;
                    case TEXT: return textMinValue != null || textMaxValue != null;
                    default: throw new IllegalArgumentException("Unsupported type : " + type);
                }
            case DISABLED: return false;
            default: throw new IllegalArgumentException("Unsupported search type : " + searchType);
        }
    }

    /**
     * Identity fields and available bounds stay unchanged, so equality and hashCode are
     * unaffected.
     */
    public final void reset() {
        numericMainValue = null;
        numericMinValue = null;
        numericMaxValue = null;
        textMainValue = null;
        textMinValue = null;
        textMaxValue = null;
    }

    /**
     * Hashes the six values in a fixed order and leaves identity out, so equal entries give equal
     * results.
     */
    public final int stateHashCode() {
        int hash = 0;
        hash = DateUtils.combineHash(hash, numericMainValue);
        hash = DateUtils.combineHash(hash, numericMaxValue);
        hash = DateUtils.combineHash(hash, numericMinValue);
        hash = DateUtils.combineHash(hash, textMainValue);
        hash = DateUtils.combineHash(hash, textMaxValue);
        hash = DateUtils.combineHash(hash, textMinValue);

        return hash;
    }
}

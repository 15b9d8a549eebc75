package com.talrerel.quadenix.core.model.objects.runtime.options;

import app.util.ApiMapping;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.DateUtils;
import app.util.TextUtils2;

/**
 * This class keeps a link between a raw string ("target:item"), an item and an optional target.
 */
class ItemAndTarget implements Serializable {

    // <editor-fold desc="PUBLIC ATTRIBUTES">

    /**
     * The cleaned raw value of this object.
     */
    public final String rawValue;
    /**
     * The target of this object, or null if there is none.
     */
    public final String target;
    /**
     * The string designating this object, without any target.
     */
    public final String itemValue;
    /**
     * The IDs of the items that are considered having the same itemValue. May be null.
     */
    public Set<Long> itemIds;
    /**
     * Memoized hash code.
     */
    public Integer cachedHashcode;

    // </editor-fold desc="PUBLIC ATTRIBUTES">

    // <editor-fold desc="CONSTRUCTORS">

    private ItemAndTarget(final String target, final String item,
            final Set<Long> itemIds) {
        // Only rawValue is normalized here, while target and itemValue keep the caller's text
        // unchanged.
        final String rawValue = target == null ? item : ApiMapping.concat(target, item);
        // An empty target becomes null, but it still goes into the raw value through concat.
        this.target = (target != null && target.isEmpty()) ? null : target;
        this.rawValue = cleanRawValue(rawValue);
        this.itemValue = item;
        this.itemIds = itemIds;
    }

    /**
     * Clean a raw value string by splitting it and re-attaching its elements.
     * @param rawValue The raw value to simplify.
     */
    private static String cleanRawValue(String rawValue) {
        final List<String> rawSplitAndNormalized;
        if (rawValue == null) {
            rawSplitAndNormalized = null;
        } else {
            rawSplitAndNormalized = new ArrayList<>();
            TextUtils2.splitToUpperCaseWithoutAccents(rawSplitAndNormalized, rawValue, ':');
        }
        // Re-attaching the elements without separator.
        Joiner rawDataJoiner = Joiner.on("");
        // Guava's join throws NullPointerException on a null list, which is why the raw-data
        // constructor passes "" for null input. Because the elements are joined with no separator,
        // values that differ only in where they split give the same rawValue.
        return rawDataJoiner.join(rawSplitAndNormalized);
    }

    /**
     * Create an object from raw data in the form "target:item" or just "item".
     */
    public static ItemAndTarget fromRawData(final String rawData, final Long itemId) {
        // A mutable HashSet is needed because merging later adds ids into this set.
        Set<Long> itemIds = itemId != null ? new HashSet<>(Collections.singleton(itemId)) : null;
        return new ItemAndTarget(rawData, itemIds);
    }

    /**
     * Create an object based on its two parts defined independently.
     * @param target The target of the object, may be null.
     * @param item   The item of the object.
     * @return A new object.
     */
    public static ItemAndTarget fromTargetAndValue(final String target,
            final String item, final Long itemId) {
        Set<Long> itemIds = itemId != null ? new HashSet<>(Collections.singleton(itemId)) : null;
        return new ItemAndTarget(target, item, itemIds);
    }

    private ItemAndTarget(final String rawData, final Set<Long> itemIds) {
    /*
      The raw data is either in the form "target:item" or just "item".
      First splitting the two sides of the raw data.
     */
        final List<String> elements = new ArrayList<>();
        final int elementsSize;
        if (rawData == null) {
            elementsSize = 0;
        } else {
            TextUtils2.splitToUpperCaseWithoutAccents(elements, rawData, ':');
            elementsSize = elements.size();
        }
        // Looking if the raw value has a target.
        final String target;
        final String item;
        if (elementsSize == 1) {
            // If there is exactly one element, we assume it has no target
            target = null;
            item = elements.get(0);
        } else if (elementsSize >= 2) {
            // If there is several elements, only the first two are used.
            target = elements.get(0);
            // Any elements past the second are dropped from target and item, but they stay in
            // rawValue.
            item = elements.get(1);
        } else {
            // No element at all, or no raw data.
            target = null;
            item = "";
        }
        final String cleanRawData = cleanRawValue(rawData == null ? "" : rawData);
        this.rawValue = cleanRawData;
        this.target = (target != null && target.isEmpty()) ? null : target;
        this.itemValue = item;
        this.itemIds = itemIds;
    }

    /**
     * Create an object based on its two parts defined independently.
     * @param target The target of the object, may be null.
     * @param item   The item of the object.
     * @return A new object.
     */
    public static ItemAndTarget fromTargetAndValue(final String target,
            final String item, final Set<Long> itemIds) {
        // The set is copied, so merging ids into this object never alters the caller's set.
        return new ItemAndTarget(target, item, itemIds == null ? null : new HashSet<>(itemIds));
    }

    // </editor-fold desc="CONSTRUCTORS">

    // <editor-fold desc="OVERRIDE METHODS">

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        final ItemAndTarget i = (ItemAndTarget) o;
        // Hashes are compared first as a shortcut, and equality depends on rawValue only, so
        // target and itemIds are ignored.
        if (!DateUtils.equalsNullable(hashCode(), i.hashCode())) {
            return false;
        }
        return (DateUtils.equalsNullable(rawValue, i.rawValue));
    }

    @Override
    public int hashCode() {
        // Caching is possible because rawValue is final, and itemIds, which can change, is not
        // part of the hash.
        if (cachedHashcode == null) {
            cachedHashcode = DateUtils.combineHash(0, rawValue);
        }
        return cachedHashcode;
    }

    // </editor-fold desc="OVERRIDE METHODS">

    @Override
    public String toString() {
        return "" + target + " : " + itemValue + " (" + itemIds + ")";
    }
}

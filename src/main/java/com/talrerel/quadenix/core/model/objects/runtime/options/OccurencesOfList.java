package com.talrerel.quadenix.core.model.objects.runtime.options;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.util.DateUtils;

import app.functional.BiFunction;

/**
 * This class counts the occurences of items, each with an optional target. It also keeps a
 * simplified set of the item values, used for display.
 */
public class OccurencesOfList implements Serializable {

    // <editor-fold desc="MINIATURE CLASS BUNDLE">

    /**
     * A wrapper for an item and its number of occurences.
     */
    public static class ItemAndCount implements Serializable {
        /**
         * The number of time this object occured in the list.
         */
        private int count;
        /**
         * The originating item and target for this count.
         */
        private final ItemAndTarget itemAndTarget;

        /**
         * Increase the internal counter by a given amount.
         * @param quantity Should be >= 1 but this is not checked.
         */
        private void merge(final ItemAndTarget i, int quantity) {
            // The ids are merged into the map key's own set. This is allowed because itemIds is
            // not part of the key's hash or equality.
            count += quantity;
            // Merging the item IDs.
            if (i.itemIds != null) {
                if (itemAndTarget.itemIds == null) {
                    itemAndTarget.itemIds = new HashSet<>();
                }
                itemAndTarget.itemIds.addAll(i.itemIds);
            }
        }

        /**
         * Construct a wrapper using an already constructed item and count.
         * @param count        The count value.
         * @param itemAndTarget The wrapped item.
         */
        private ItemAndCount(final int count, final ItemAndTarget itemAndTarget) {
            this.count = count;
            this.itemAndTarget = itemAndTarget;
        }
    }

    // </editor-fold desc="MINIATURE CLASS BUNDLE">

    // <editor-fold desc="PRIVATE ATTRIBUTES">

    /**
     * Internal map storing every element with its count.
     */
    private final Map<ItemAndTarget, ItemAndCount> occurences = new HashMap<>();
    /**
     * A minimal representation of the list in strings. Used for display.
     */
    private final Set<String>         simplifiedElements = new HashSet<>();

    // </editor-fold desc="PRIVATE ATTRIBUTES">

    // <editor-fold desc="PRIVATE METHODS">

    /**
     * Add an item to this class with a certain target/value.
     * @param i               The element to add.
     * @param quantity        The quantity of object to add.
     * @param disableMultiple If it is desired not to add the untargetted version of this element.
     */
    private void addElement(final ItemAndTarget i, final int quantity, boolean disableMultiple) {
        // The first action that we perform is to add the object to the map.
        {
            final ItemAndCount occurenceWrapper = occurences.get(i);
            if (occurenceWrapper == null) {
                // The first equal ItemAndTarget becomes both the map key and the wrapped item, and
                // later equal ones only merge into it.
                occurences.put(i, new ItemAndCount(quantity, i));
            } else {
                occurenceWrapper.merge(i, quantity);
            }
            // Only itemValue is kept, so the same item under several targets counts once in
            // size().
            simplifiedElements.add(i.itemValue);
        }
        // The second action is to add an untargetted version automatically.
        if (i.target != null && !disableMultiple) {
            // The untargeted copy always gets quantity 1, whatever quantity was given. The
            // recursion stops because the copy has a null target.
            addElement(ItemAndTarget.fromTargetAndValue(null, i.itemValue, i.itemIds), 1, disableMultiple);
        }
    }

    // </editor-fold desc="PRIVATE METHODS">

    // <editor-fold desc="GETTERS & SETTERS">

    /**
     * Get the number of occurences of an element.
     * @param i The element to scan.
     * @return The number of occurences of this element.
     */
    public int countOf(final ItemAndTarget i) {
        final ItemAndCount wrapper = occurences.get(i);
        return wrapper == null ? 0 : wrapper.count;
    }

    // </editor-fold desc="GETTERS & SETTERS">

    // <editor-fold desc="PUBLIC STATIC METHODS">

    /**
     * Construct an occurence list given a candidate map of raw data and counts. Untargetted
     * versions of the elements are not added.
     */
    public static OccurencesOfList fromCandidate(final Map<String, Integer> candidateRestrictions) {
        final OccurencesOfList list = new OccurencesOfList();
        // Iterating among the restriction of the candidate
        for (Map.Entry<String, Integer> entry : candidateRestrictions.entrySet()) {
            // A null count in the map fails when it is unboxed to int.
            list.addElement(ItemAndTarget.fromRawData(entry.getKey(), null), entry.getValue(), true);
        }
        return list;
    }

    // </editor-fold desc="PUBLIC STATIC METHODS">

    // <editor-fold desc="PUBLIC METHODS">

    /**
     * Return the cardinality of this list. This is a useful shorthand to validate elements that
     * does not need refined check of the candidates.
     */
    public int size() {
        // This counts distinct itemValue strings, not map entries. For example, "A:X" and
        // untargeted "X" give a size of 1.
        return simplifiedElements.size();
    }

    /**
     * Loop on all the elements of this object and compute if each item respect or not the map
     * test.
     * @param fieldAndCountMap The countMap to use
     * @return Return true if all elements matches the predicate
     */
    public boolean isMatching(
            final BiFunction<ItemAndTarget, Integer, Boolean> fieldAndCountMap) {
        /*
         * For every value of the occurences map, we test the predicate.
         */
        for (final ItemAndCount occurence : occurences.values()) {
            // This stops at the first false result, and an empty list always matches.
            if (!fieldAndCountMap.apply(occurence.itemAndTarget, occurence.count)) {
                return false;
            }
        }
        // Exiting success
        return true;
    }

    /**
     * Simplify this set in a readable format. Return an empty string if this list is empty.
     */
    @Override
    public String toString() {
        // HashSet order is undefined, so the joined string can list elements in any order.
        return simplifiedElements.isEmpty() ? ""
                : Joiner.on("").join(simplifiedElements);
    }

    /**
     * Add a single element from an optionable, along with its untargetted version.
     */
    public void addElementFromOptionable(final ItemAndTarget flatElement) {
        addElement(flatElement, 1, false);
    }

    // </editor-fold desc="PUBLIC METHODS">

    // <editor-fold desc="JAVA OVERRIDE METOHDS">

    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof OccurencesOfList)) {
            return false;
        } else if (otherObject == this) {
            return true;
        }
        final OccurencesOfList other = ((OccurencesOfList) otherObject);
        // Both the count and the size must be equals
        if (size() != other.size() || occurences.size() != other.occurences.size()) {
            return false;
        }
        // Now we go on, looping on the item
        for (final ItemAndCount occurence : occurences.values()) {
            // Counts are compared entry by entry from this side, and itemIds are not compared.
            final ItemAndCount otherOccurence = other.occurences.get(occurence.itemAndTarget);
            final Integer otherCountAsInteger = otherOccurence == null ? null : otherOccurence.count;
            if (otherCountAsInteger == null || occurence.count != otherCountAsInteger) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + occurences.keySet().hashCode();
        return result;
    }

    // </editor-fold desc="JAVA OVERRIDE METOHDS">

    // <editor-fold desc="RULES VALIDATION">

    /**
     * Return a boolean stating if the rule is validated by the item IDs stored for the given item.
     * An item absent from this list always validates the rule.
     * @param i     The item to check.
     * @param rule The rule to validate.
     * @return True if the rule is NONE, if the item is absent, or if the number of item IDs
     * matches the rule.
     */
    public boolean validateRule(final ItemAndTarget i, final SameItemsRule rule) {
        // This case is by far the simplest, returning true as this is the basis state
        if (rule == SameItemsRule.NONE) {
            // NONE passes without looking at the list.
            return true;
        }
        // The second simplest case, is the one where the list does not contain the element.
        final ItemAndCount ac = occurences.get(i);
        // Handling no occurence
        if (ac == null) {
            return true;
        }
        // Handling occurences
        final int resolvedAmount = ac.itemAndTarget.itemIds == null ? 0 : ac.itemAndTarget.itemIds.size();
        if (rule == SameItemsRule.DIFFERENT_ITEMS) {
            return resolvedAmount > 1;
        } else {
            // Any rule other than NONE and DIFFERENT_ITEMS needs at most one distinct id.
            return resolvedAmount <= 1;
        }
    }

    // </editor-fold desc="RULES VALIDATION">

}

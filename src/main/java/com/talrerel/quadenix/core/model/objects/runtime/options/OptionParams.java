/*
 * Stores the parameters of one option item: validity bounds, a variant, eight pipe-separated
 * string fields and five optional numbers, read either directly or through integer keys. Callers
 * fill the public fields, then call init, which turns each string field into a per-value
 * occurrence count and sets hasValidityDates. stringValueAsList returns only those parsed forms,
 * so it yields null for every key until init has run. equals and hashCode depend only on optionId
 * and optionItemId, while compareTo orders by optionItemId and then by the validity, string and
 * number fields. numberIndexes and stringIndexes publish the exact key sets that the lookup
 * methods accept.
 */
package com.talrerel.quadenix.core.model.objects.runtime.options;

import util.AppUtils;
import app.util.DateUtils;
import app.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * String and number parameters of an option item, addressed by index.
 *
 * String fields hold values separated by a '|' character.
 */

public class OptionParams implements Comparable<OptionParams>, Serializable {
    /**
     * Index of moduleShadeCategories among the string parameters.
     */
    public static final int MODULE_SHADE_CATEGORIES = -3;
    /**
     * Index of moduleShadeCategoriesExclusion among the string parameters.
     */
    public static final int MODULE_SHADE_EXCLUSION = -2;
    /**
     * Index of moduleAccessoryReferences among the string parameters.
     */
    public static final int MODULE_ACCESSORY_REFERENCES = -1;

    /**
     * Cached list of string parameters keys.
     */
    private static final List<Integer> STRING_PARAM_INDEXES;

    static {
        // Keys in the order -3, -2, -1, then 1 to 5, matching the cases of stringValue and
        // stringValueAsList; key 0 is absent, and both methods throw for it.
        STRING_PARAM_INDEXES = new ArrayList<>();
        STRING_PARAM_INDEXES.add(MODULE_SHADE_CATEGORIES);
        STRING_PARAM_INDEXES.add(MODULE_SHADE_EXCLUSION);
        STRING_PARAM_INDEXES.add(MODULE_ACCESSORY_REFERENCES);
        STRING_PARAM_INDEXES.add(1);
        STRING_PARAM_INDEXES.add(2);
        STRING_PARAM_INDEXES.add(3);
        STRING_PARAM_INDEXES.add(4);
        STRING_PARAM_INDEXES.add(5);
    }

    /**
     * Cached list of number parameters keys.
     */
    private static final List<Integer> NUMBER_PARAM_INDEXES;

    static {
        // Keys 1 to 5, matching the cases of numberValue.
        NUMBER_PARAM_INDEXES = new ArrayList<>();
        NUMBER_PARAM_INDEXES.add(1);
        NUMBER_PARAM_INDEXES.add(2);
        NUMBER_PARAM_INDEXES.add(3);
        NUMBER_PARAM_INDEXES.add(4);
        NUMBER_PARAM_INDEXES.add(5);
    }

    /**
     * Id of the option item.
     */
    public final long optionItemId;
    /**
     * Id of the "parent" Option of this OptionItem.
     */
    public final long optionId;
    public Integer priority;
    /**
     * True if validFrom or validUntil is set; updated by init.
     */
    public boolean hasValidityDates;
    /**
     * Nullable bounds: init derives hasValidityDates from them, isValid passes them to
     * AppUtils.isLongInRange, and compareTo orders by them right after optionItemId.
     */
    public Long validFrom;
    public Long validUntil;
    public String variant;
    /**
     * Shade reference(s) this param handles divided by a "|".
     */
    public String shadeReferences;
    /**
     * Parsed version of shadeReferences, set by init.
     * Null if shadeReferences is null.
     */
    public OccurencesOfList shadeReferencesAsList;
    /**
     * Module shade categories divided by a "|".
     */
    public String moduleShadeCategories;
    /**
     * Set only by init from the string field beside it and read through stringValueAsList; stays
     * null while that string is null.
     */
    private OccurencesOfList moduleShadeCategoriesAsList;
    /**
     * Excluded module shade categories divided by a "|".
     */
    public String moduleShadeCategoriesExclusion;
    private OccurencesOfList moduleShadeCategoriesExclusionAsList;
    public String moduleAccessoryReferences;
    private OccurencesOfList moduleAccessoryReferencesAsList;
    public String string1;
    private OccurencesOfList string1AsList;
    public String string2;
    private OccurencesOfList string2AsList;
    public String string3;
    private OccurencesOfList string3AsList;
    public String string4;
    private OccurencesOfList string4AsList;
    public String string5;
    private OccurencesOfList string5AsList;
    public Double number1;
    public Double number2;
    public Double number3;
    public Double number4;
    public Double number5;
    /**
     * Computed from optionId and optionItemId by hashCode. Both are final, so the cached value
     * stays valid.
     */
    public Integer cachedHashcode;

    /**
     * Only the two ids are fixed here; every other field starts null or false until the caller
     * sets it, and the parsed lists stay null until init runs.
     */
    public OptionParams(long optionItemId, long optionId) {
        this.optionItemId = optionItemId;
        this.optionId = optionId;
    }

    /**
     * Splits a '|'-separated value and counts the occurrences of each part.
     */
    private OccurencesOfList processList(String source) {
        // A null source skips splitting and reaches the null return at the end, so an unset field
        // gives null rather than an empty count.
        List<String> items;
        if (source == null) {
            items = null;
        } else {
            items = new ArrayList<>();
            TextUtils2.splitInto(items, source, '|');
        }

        if (items != null) {
            // Counts each split part: for example, if splitInto yields "a", "b", "a", the map
            // becomes a=2, b=1 before it is handed to OccurencesOfList.fromCandidate.
            HashMap<String, Integer> candidates = new HashMap<>();
            for (String item : items) {
                Integer occurences = candidates.get(item);
                if (occurences == null)
                    candidates.put(item, 1);
                else
                    candidates.put(item, occurences + 1);
            }

            return OccurencesOfList.fromCandidate(candidates);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // If classes are not the same, then instances are obviously not the same.
        if (o == null || o.getClass() != getClass()) return false;

        OptionParams other = (OptionParams) o;
        // Equality depends on optionId and optionItemId, which matches hashCode.
        if (!DateUtils.equalsNullable(optionId, other.optionId)) return false;
        if (!DateUtils.equalsNullable(optionItemId, other.optionItemId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // On the first call optionId is folded in first, then optionItemId, starting from 0;
        // swapping that order would change every hash value produced.
        if (cachedHashcode == null) {
            int result = 0;
            result =
                    DateUtils.combineHash(
                            result,
                            optionId
                    );
            result =
                    DateUtils.combineHash(
                            result,
                            optionItemId
                    );
            cachedHashcode = result;
        }
        return cachedHashcode;
    }

    /**
     * Parses the '|'-separated fields and updates hasValidityDates.
     */
    public void init() {
        // Each field is parsed independently from its current string, so calling init again after
        // the strings change refreshes every parsed list and the validity flag.
        shadeReferencesAsList = processList(shadeReferences);
        moduleShadeCategoriesAsList = processList(moduleShadeCategories);
        moduleShadeCategoriesExclusionAsList = processList(moduleShadeCategoriesExclusion);
        moduleAccessoryReferencesAsList = processList(moduleAccessoryReferences);
        string1AsList = processList(string1);
        string2AsList = processList(string2);
        string3AsList = processList(string3);
        string4AsList = processList(string4);
        string5AsList = processList(string5);

        // True when at least one bound is set: for example, validFrom set and validUntil null
        // gives true.
        hasValidityDates = validFrom != null || validUntil != null;
    }

    /**
     * Returns the Double for keys 1 to 5, which may be null if the field was never set; any other
     * key, including 0, throws IllegalArgumentException.
     */
    public Double numberValue(int key) {
        switch (key) {
            case 1:
                return number1;
            case 2:
                return number2;
            case 3:
                return number3;
            case 4:
                return number4;
            case 5:
                return number5;
            default:
                throw new IllegalArgumentException(
                        "Unsupported number field id : " + key
                );
        }
    }

    /**
     * Keys -3, -2 and -1 name the module fields and keys 1 to 5 name string1 to string5; the raw,
     * unsplit text is returned and may be null.
     */
    public String stringValue(int key) {
        switch (key) {
            case MODULE_SHADE_CATEGORIES:
                return moduleShadeCategories;
            case MODULE_SHADE_EXCLUSION:
                return moduleShadeCategoriesExclusion;
            case MODULE_ACCESSORY_REFERENCES:
                return moduleAccessoryReferences;
            case 1:
                return string1;
            case 2:
                return string2;
            case 3:
                return string3;
            case 4:
                return string4;
            case 5:
                return string5;
            default:
                throw new IllegalArgumentException(
                        "Unsupported string field id : " + key
                );
        }
    }

    /**
     * Returns the parsed list of the given string field, as set by init.
     *
     * @param key key to ask to
     * @return List (may be NULL)
     */
    public OccurencesOfList stringValueAsList(int key) {
        // Accepts the same keys as stringValue and throws the same IllegalArgumentException for
        // others; each result is the object init stored, not a new one.
        switch (key) {
            case MODULE_SHADE_CATEGORIES:
                return moduleShadeCategoriesAsList;
            case MODULE_SHADE_EXCLUSION:
                return moduleShadeCategoriesExclusionAsList;
            case MODULE_ACCESSORY_REFERENCES:
                return moduleAccessoryReferencesAsList;
            case 1:
                return string1AsList;
            case 2:
                return string2AsList;
            case 3:
                return string3AsList;
            case 4:
                return string4AsList;
            case 5:
                return string5AsList;
            default:
                throw new IllegalArgumentException(
                        "Unsupported string field id : " + key
                );
        }
    }

    @Override
    public String toString() {
        // Lists only moduleShadeCategories, moduleAccessoryReferences and string1 to string5, each
        // quoted, with a null field printed as 'null', e.g. moduleShadeCategories='a|b',
        // moduleAccessoryReferences='null', string1='x'.
        final StringBuilder sb = new StringBuilder();
        sb.append("moduleShadeCategories='").append(moduleShadeCategories).append('\'');
        sb.append(", moduleAccessoryReferences='").append(moduleAccessoryReferences).append('\'');
        sb.append(", string1='").append(string1).append('\'');
        sb.append(", string2='").append(string2).append('\'');
        sb.append(", string3='").append(string3).append('\'');
        sb.append(", string4='").append(string4).append('\'');
        sb.append(", string5='").append(string5).append('\'');
        return sb.toString();
    }

    @Override
    public int compareTo(OptionParams o) {
        // Fields are compared in a fixed order and the first nonzero result decides: optionItemId,
        // validFrom, validUntil, variant, the four shade and module strings, string1 to string5,
        // then number1 to number5; optionId and priority take no part. Null handling is left to
        // DateUtils.compareNullable and DateUtils.compareStrings.
        if (this == o) return 0;
        int c;
        c = DateUtils.compareNullable(optionItemId, o.optionItemId);
        if (c != 0) return c;
        c = DateUtils.compareNullable(validFrom, o.validFrom);
        if (c != 0) return c;
        c = DateUtils.compareNullable(validUntil, o.validUntil);
        if (c != 0) return c;
        c = DateUtils.compareStrings(variant, o.variant);
        if (c != 0) return c;
        c = DateUtils.compareStrings(shadeReferences, o.shadeReferences);
        if (c != 0) return c;
        c = DateUtils.compareStrings(moduleShadeCategories, o.moduleShadeCategories);
        if (c != 0) return c;
        c = DateUtils.compareStrings(moduleShadeCategoriesExclusion, o.moduleShadeCategoriesExclusion);
        if (c != 0) return c;
        c = DateUtils.compareStrings(moduleAccessoryReferences, o.moduleAccessoryReferences);
        if (c != 0) return c;
        c = DateUtils.compareStrings(string1, o.string1);
        if (c != 0) return c;
        c = DateUtils.compareStrings(string2, o.string2);
        if (c != 0) return c;
        c = DateUtils.compareStrings(string3, o.string3);
        if (c != 0) return c;
        c = DateUtils.compareStrings(string4, o.string4);
        if (c != 0) return c;
        c = DateUtils.compareStrings(string5, o.string5);
        if (c != 0) return c;
        c = DateUtils.compareNullable(number1, o.number1);
        if (c != 0) return c;
        c = DateUtils.compareNullable(number2, o.number2);
        if (c != 0) return c;
        c = DateUtils.compareNullable(number3, o.number3);
        if (c != 0) return c;
        c = DateUtils.compareNullable(number4, o.number4);
        if (c != 0) return c;
        return DateUtils.compareNullable(number5, o.number5);
    }

    /**
     * @return indexes accepted by numberValue.
     */
    public static List<Integer> numberIndexes() {
        // The shared static list is returned directly, not copied, so callers should only read it.
        return NUMBER_PARAM_INDEXES;
    }

    /**
     * @return indexes accepted by stringValue and stringValueAsList.
     */
    public static List<Integer> stringIndexes() {
        // Same sharing as numberIndexes: the static list itself is returned.
        return STRING_PARAM_INDEXES;
    }

    public boolean isValid(long timestamp) {
        // The timestamp is checked against validFrom and validUntil, either of which may be null,
        // by AppUtils.isLongInRange with its flag argument set to true.
        return AppUtils.isLongInRange(validFrom, validUntil, true, timestamp);
    }
}

package com.talrerel.quadenix.core.model.objects.runtime.options;

/** What an option asks of the items counted for one of its values: any, one same item, or several. */
public enum SameItemsRule {
    /** No rule. */
    NONE,
    /** Every occurrence is the same item. */
    SAME_ITEMS,
    /** The occurrences are different items. */
    DIFFERENT_ITEMS
}

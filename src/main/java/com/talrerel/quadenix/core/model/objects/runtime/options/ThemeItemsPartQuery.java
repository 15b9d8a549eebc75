/*
 * Wraps a choice among the three ThemeItems queries in a TriFunction picked by an integer kind,
 * with predefined instances for kinds 0 to 12. apply casts its first argument to ThemeItems and
 * the other two to string sets, then calls the query chosen by kind. It returns that query's
 * occurrence list, or null when the ThemeItems holds no targets.
 */
package com.talrerel.quadenix.core.model.objects.runtime.options;

import java.util.Set;

import app.functional.TriFunction;

public final class ThemeItemsPartQuery
    implements TriFunction {
    public static final ThemeItemsPartQuery SELECTOR_0 =
        new ThemeItemsPartQuery(0);
    public static final ThemeItemsPartQuery SELECTOR_1 =
        new ThemeItemsPartQuery(1);
    public static final ThemeItemsPartQuery SELECTOR_2 =
        new ThemeItemsPartQuery(2);
    public static final ThemeItemsPartQuery SELECTOR_3 =
        new ThemeItemsPartQuery(3);
    public static final ThemeItemsPartQuery SELECTOR_4 =
        new ThemeItemsPartQuery(4);
    public static final ThemeItemsPartQuery SELECTOR_5 =
        new ThemeItemsPartQuery(5);
    public static final ThemeItemsPartQuery SELECTOR_6 =
        new ThemeItemsPartQuery(6);
    public static final ThemeItemsPartQuery SELECTOR_7 =
        new ThemeItemsPartQuery(7);
    public static final ThemeItemsPartQuery SELECTOR_8 =
        new ThemeItemsPartQuery(8);
    public static final ThemeItemsPartQuery SELECTOR_9 =
        new ThemeItemsPartQuery(9);
    public static final ThemeItemsPartQuery SELECTOR_10 =
        new ThemeItemsPartQuery(10);
    public static final ThemeItemsPartQuery SELECTOR_11 =
        new ThemeItemsPartQuery(11);
    public static final ThemeItemsPartQuery SELECTOR_12 =
        new ThemeItemsPartQuery(12);

    /**
     * Selects the query in apply; values outside 0 to 11, including the 12 of SELECTOR_12 and any
     * negative value, fall to the default branch and query families.
     */
    public final int kind;

    /**
     * Any int is accepted here; the kind is not checked, only routed by apply.
     */
    public ThemeItemsPartQuery(final int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object apply(
        final Object src,
        final Object choices,
        final Object exclusion
    ) {
        // Kinds 0, 3, 7 and 10 give rawReferences, 1, 4, 5 and 11 give categories, and 2, 6, 8, 9
        // and the default give families. A src that is not a ThemeItems fails with
        // ClassCastException, while the Set casts are unchecked, so wrong element types only
        // surface later inside ThemeItems.
        switch (kind) {
            case 0:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 1:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 2:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 3:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 4:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 5:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 6:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 7:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 8:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 9:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 10:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 11:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            default:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
        }
    }
}

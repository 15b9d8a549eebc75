/*
 * Routes a call to one of the three ThemeItems queries through a TriFunction chosen by an integer
 * kind, with predefined instances for kinds 0 to 13. apply casts its first argument to ThemeItems
 * and the other two to string sets, then returns the selected occurrence list, or null when the
 * ThemeItems holds no targets. Its kind-to-query table differs from ThemeItemsPartQuery's, so the
 * same number can pick a different query: kind 0 is categories here but rawReferences there.
 */
package com.talrerel.quadenix.core.model.objects.runtime.options;

import java.util.Set;

import app.functional.TriFunction;

public final class ThemeItemsSelector
    implements TriFunction {
    public static final ThemeItemsSelector SELECTOR_0 =
        new ThemeItemsSelector(0);
    public static final ThemeItemsSelector SELECTOR_1 =
        new ThemeItemsSelector(1);
    public static final ThemeItemsSelector SELECTOR_2 =
        new ThemeItemsSelector(2);
    public static final ThemeItemsSelector SELECTOR_3 =
        new ThemeItemsSelector(3);
    public static final ThemeItemsSelector SELECTOR_4 =
        new ThemeItemsSelector(4);
    public static final ThemeItemsSelector SELECTOR_5 =
        new ThemeItemsSelector(5);
    public static final ThemeItemsSelector SELECTOR_6 =
        new ThemeItemsSelector(6);
    public static final ThemeItemsSelector SELECTOR_7 =
        new ThemeItemsSelector(7);
    public static final ThemeItemsSelector SELECTOR_8 =
        new ThemeItemsSelector(8);
    public static final ThemeItemsSelector SELECTOR_9 =
        new ThemeItemsSelector(9);
    public static final ThemeItemsSelector SELECTOR_10 =
        new ThemeItemsSelector(10);
    public static final ThemeItemsSelector SELECTOR_11 =
        new ThemeItemsSelector(11);
    public static final ThemeItemsSelector SELECTOR_12 =
        new ThemeItemsSelector(12);
    public static final ThemeItemsSelector SELECTOR_13 =
        new ThemeItemsSelector(13);
    /**
     * Values 0 to 12 have explicit cases; 13, used by SELECTOR_13, and every other value go to the
     * default branch, which queries families.
     */
    public final int kind;

    /**
     * Any int is accepted; it is only routed by apply, never validated.
     */
    public ThemeItemsSelector(final int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object apply(
        final Object src,
        final Object choices,
        final Object exclusion
    ) {
        // Kinds 1, 4, 7, 9 and 11 give rawReferences, 0, 2, 5, 8 and 12 give categories, and 3, 6,
        // 10 and the default give families. A src that is not a ThemeItems fails with
        // ClassCastException; the Set casts are unchecked, and null choices or exclusion pass
        // straight through to partInfo.
        switch (kind) {
            case 0:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 1:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 2:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 3:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 4:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 5:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 6:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 7:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 8:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            case 9:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 10:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
            case 11:
                return ((ThemeItems) src).rawReferences((Set<String>) choices, (Set<String>) exclusion);
            case 12:
                return ((ThemeItems) src).categories((Set<String>) choices, (Set<String>) exclusion);
            default:
                return ((ThemeItems) src).families((Set<String>) choices, (Set<String>) exclusion);
        }
    }
}

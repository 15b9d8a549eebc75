package util;

import app.util.DateUtils;

/**
 * Comparison of values that may be null; null orders first.
 */
public final class Comparisons {

    private Comparisons() {
    }

    public static <T> int nullsafeCompare(final Comparable<T> first, final T second) {
        return DateUtils.compareNullable(first, second);
    }
}

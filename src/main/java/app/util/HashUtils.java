/*
 * Both methods pass hash and item straight to DateUtils, so results match combineHash and
 * combineHashLong exactly.
 */
package app.util;

/**
 * Hash combination, as DateUtils.combineHash.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static int hash(final int hash, final Object item) {
        return DateUtils.combineHash(hash, item);
    }

    public static long hash64(final long hash, final Object item) {
        return DateUtils.combineHashLong(hash, item);
    }
}

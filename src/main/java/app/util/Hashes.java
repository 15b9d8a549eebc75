/*
 * One static int combiner that passes its arguments unchanged to DateUtils.combineHash.
 */
package app.util;

/**
 * Hash combination, as DateUtils.combineHash.
 */
public final class Hashes {

    private Hashes() {
    }

    public static int combine(final int hash, final Object item) {
        return DateUtils.combineHash(hash, item);
    }
}

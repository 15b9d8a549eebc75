package app.util;

/**
 * Equality that accepts null on either side.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean areEqual(final Object first, final Object second) {
        return DateUtils.equalsNullable(first, second);
    }
}

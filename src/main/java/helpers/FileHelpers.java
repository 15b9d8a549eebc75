/*
 * Joins a prefix with a string or long by Java concatenation; a null argument shows up as "null".
 */
package helpers;

/**
 * Text joining for messages.
 */
public final class FileHelpers {

    private FileHelpers() {
    }

    public static String concat(final String prefix, final String value) {
        return prefix + value;
    }

    public static String concatWithLong(final String prefix, final long value) {
        return prefix + value;
    }
}

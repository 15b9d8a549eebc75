package app.util;

/**
 * Characters used to build random names.
 */
public final class Alphabet {

    public static final char[] chars =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    private Alphabet() {
    }
}

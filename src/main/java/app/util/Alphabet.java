package app.util;

/**
 * Characters used to build random names.
 */
public final class Alphabet {

    public static final char[] chars =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    private Alphabet() {
    }

    /** A name made unique by a random suffix: prefix, '_' and 8 random characters of chars. */
    public static String of(final String prefix) {
        final StringBuilder name = new StringBuilder(prefix).append('_');
        final java.util.concurrent.ThreadLocalRandom random = java.util.concurrent.ThreadLocalRandom.current();
        for (int i = 0; i < 8; i++) {
            name.append(chars[random.nextInt(chars.length)]);
        }
        return name.toString();
    }
}

package app.util;

/**
 * String concatenation helpers.
 */
public final class ApiMapping {

    private ApiMapping() {
    }

    /** A builder holding first, second and third. */
    public static StringBuilder m(final String first, final String second, final String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String k(final String prefix, final Object value) {
        return prefix + value;
    }

    public static String concat(final String first, final String second) {
        return first + second;
    }

    /** Appends first, second and third to builder. */
    public static StringBuilder append(final StringBuilder builder, final String first, final String second,
                                       final String third) {
        return builder.append(first).append(second).append(third);
    }
}

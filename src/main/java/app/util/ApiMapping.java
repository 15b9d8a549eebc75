package app.util;

/**
 * String concatenation helpers.
 */
public final class ApiMapping {

    private ApiMapping() {
    }

    /** A builder holding first, second and third. */
    public static StringBuilder newBuilder(final String first, final String second, final String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String concat(final String prefix, final Object value) {
        return prefix + value;
    }

    public static String concat(final String first, final String second) {
        return first + second;
    }

    public static String concat(final String first, final int second) {
        return first + second;
    }

    /** Appends first, second and third to builder. */
    public static StringBuilder append(final StringBuilder builder, final String first, final String second,
                                       final String third) {
        return builder.append(first).append(second).append(third);
    }

    /** "name(a, b)": a call of the shader function name with the given arguments. */
    public static String call(final String functionName, final String... args) {
        return functionName + "(" + String.join(", ", args) + ")";
    }

    public static String formatCall(final String functionName, final String... args) {
        return call(functionName, args);
    }

    /** The asset url of path under the assets prefix. */
    public static String toAssetUrl(final String prefix, final String path) {
        return prefix + path;
    }

    /** Name of the folder holding a fileable's model files, as in "Furniture-12". */
    public static String fileName(final String fileableType, final long fileableId) {
        return fileableType + '-' + fileableId;
    }

    /** Calls action for each element of sequence, in its iteration order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void forEach(final app.iterable.Sequence sequence, final app.iterable.Sequence.Action action) {
        for (Object element : (Iterable<Object>) sequence) {
            action.call(element);
        }
    }

    /**
     * Copies the long at key of values into column of row, and returns the long at returnedKey.
     */
    public static long mapLong(final data.sync.ValueMap values, final String key, final data.sync.ValuesBuilder row,
                               final String column, final String returnedKey) {
        row.putLong(column, values.getLong(key));
        return values.getLong(returnedKey);
    }
}

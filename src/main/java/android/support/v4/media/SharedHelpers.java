package android.support.v4.media;

import java.util.Map;

/**
 * Small shared helpers that several classes call in place of repeated code.
 */
public final class SharedHelpers {

    private SharedHelpers() {
    }

    /** Maps key to value in map and hands back next, so calls can be chained. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static char putThen(final char value, final Map map, final char key, final char next) {
        map.put(key, value);
        return next;
    }

    /** Appends value and suffix to builder and returns its text. */
    public static String appendAndGet(final StringBuilder builder, final Object value, final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** A GLSL variable of the element's type, for example "MaterialInput material". */
    public static String declaration(final shader2.NamedShaderElement type, final String name) {
        return type.getName() + " " + name;
    }
}

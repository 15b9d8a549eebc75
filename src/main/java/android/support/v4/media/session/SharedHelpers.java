package android.support.v4.media.session;

import app.database.DatabaseOperations;

/**
 * Small shared helpers that several classes call in place of repeated code.
 */
public final class SharedHelpers {

    private SharedHelpers() {
    }

    /** Wraps ifDefined in an #ifdef flag block; otherwise, when not null, goes in its #else branch. */
    public static String ifdefBlock(final String flag, final String ifDefined, final String otherwise) {
        final StringBuilder builder = new StringBuilder("#ifdef ").append(flag).append('\n').append(ifDefined);
        if (otherwise != null) {
            builder.append("#else\n").append(otherwise);
        }
        return builder.append("#endif\n").toString();
    }

    /** (to - from) * amount + base: with base equal to from, the step from from towards to. */
    public static float lerp(final float to, final float from, final float amount, final float base) {
        return (to - from) * amount + base;
    }

    /** Appends value and suffix to builder and returns its text. */
    public static String appendAndGet(final StringBuilder builder, final Object value, final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Runs the statement prefix + table, e.g. "DROP TABLE IF EXISTS " + "version". */
    public static void execute(final String prefix, final String table, final DatabaseOperations database) {
        database.execute(prefix + table);
    }
}

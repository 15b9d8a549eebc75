package util;

import java.util.regex.Pattern;

/**
 * Holds the pattern that picks the meaningful parts of a JSON-like text: quoted strings whole
 * (escapes included) and runs of characters outside them that are not white space.
 */
public final class AbstractJsonProvider {

    public final Pattern pattern = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|[^\\s\"]+");
}

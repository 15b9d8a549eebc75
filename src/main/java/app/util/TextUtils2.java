/*
 * Text helpers for formatting decimals, truncating, splitting separated lists and replacing
 * characters. splitInto is the core splitter: splitToSet runs it with '|' into a set, and
 * splitToUpperCaseWithoutAccents runs it into a temporary list before passing each item through
 * removeAccents and English upper-casing. removeAccents relies on the static ACCENT_MAP, which it
 * fills on its first call with non-empty text and then reuses for per-character lookups.
 * sanitizeFileName does its own regex replacements and does not use the map.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TextUtils2 {
    /**
     * Raw static map read by removeAccents, whose lookups box each char and cast the value to
     * Character; it starts empty and is filled on the first removeAccents call with non-empty
     * text.
     */
    public static final HashMap ACCENT_MAP = new HashMap<Character, Character>();

    /**
     * A null source formats as zero. The value is rounded HALF_UP to decimalDigits places,
     * trailing zeros are dropped, and plain notation avoids exponents, e.g. 2.345 with 2 digits
     * gives "2.35", 1.50 gives "1.5", and suffix "kg" makes "1.5 kg".
     */
    public static String formatDecimal(BigDecimal source, String suffix, int decimalDigits) {
        final BigDecimal value = source == null ? BigDecimal.ZERO : source;
        final StringBuilder builder = new StringBuilder(value.setScale(decimalDigits, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString());

        if (suffix != null) {
            builder.append(' ').append(suffix);
        }

        return builder.toString();
    }

    /**
     * Keeps the first length characters and appends endMarking, so the result is longer than
     * length by the marker's length, e.g. ("abcdef", "...", 3) gives "abc...". Input at or under
     * length comes back as the same object; longer input comes back as a new StringBuilder.
     */
    public static CharSequence truncate(CharSequence input, String endMarking, int length) {
        CharSequence ret = input;

        if (input.length() > length) {
            final StringBuilder builder = new StringBuilder(input);
            builder.delete(length, builder.length());
            builder.append(endMarking);
            ret = builder;
        }

        return ret;
    }

    /**
     * Empty input adds one empty string, and input without the separator adds it trimmed.
     * Otherwise spaces around each item are dropped, inner spaces are kept and empty items are
     * skipped, e.g. "a | b  c ||d " with '|' adds "a", "b  c", "d".
     */
    public static void splitInto(Collection<String> result, String input, char separator) {
        if (input.isEmpty()) {
            result.add(input);
        } else {
            final int length = input.length();

            // Search for separator
            if (input.indexOf(separator) < 0) {
                // trim also strips tabs and other control characters, while the loop below only
                // drops ' '.
                result.add(input.trim());
            } else {
                char letter;
                int spaceNb = 0;
                StringBuilder buffer = null;

                for (int index = 0; index < length; index++) {
                    letter = input.charAt(index);

                    // New item found
                    if (letter == separator) {
                        // Push item
                        if (buffer != null) {
                            result.add(buffer.toString());
                            buffer = null;
                            spaceNb = 0;
                        }
                    } else if (letter == ' ') {
                        // Spaces before an item's first character are ignored; later ones are only
                        // counted and are written only if another character follows, which drops
                        // trailing spaces.
                        if (buffer != null) {
                            spaceNb++;
                        }
                    } else {
                        // spaceNb is always 0 here when buffer is null, because it only grows
                        // while a buffer exists and is reset on each push.
                        if (buffer == null) {
                            buffer = new StringBuilder(10);
                        } else {
                            // Append pending spaces
                            for (; spaceNb > 0; spaceNb--) {
                                buffer.append(' ');
                            }
                        }

                        buffer.append(letter);
                    }
                }

                // Add last name
                if (buffer != null) {
                    // Without this the final item, which has no separator after it, would be lost;
                    // a trailing separator leaves buffer null, so nothing extra is added.
                    result.add(buffer.toString());
                }
            }
        }
    }
    
    /**
     * Split a text according to a separator char.
     * If not found, a set containing only the word is returned.
     * Notice that trailing white spaces are removed from words.
     * @param input : Input text to split
     * @return a set of words
     */
    public static Set<String> splitToSet(String input) {
        // Null input yields null rather than an empty set; duplicate items collapse and their
        // order is not kept.
        Set<String> ret = null;

        if (input != null) {
            ret = new HashSet<String>();
            splitInto(ret, input, '|');
        }

        return ret;
    }
    
    /** Splits input as splitInto does and adds each item to result in upper case, without accents. */
    public static void splitToUpperCaseWithoutAccents(List<String> result, String input, char separator) {
        final List<String> items = new ArrayList<>();
        splitInto(items, input, separator);
        for (String item : items) {
            // Accents are replaced before upper-casing, so lookups see each character in its
            // original case; Locale.ENGLISH keeps the case mapping independent of the device
            // locale.
            result.add(removeAccents(item).toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Null text throws; empty text is returned before the map is touched.
     */
    public static String removeAccents(String text) {
        String ret = text;
        
        if (!text.isEmpty()) {
            // Fill the accent map on first use
            if (ACCENT_MAP.isEmpty()) {
                ACCENT_MAP.put(android.support.v4.media.SharedHelpers.putThen('n', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('o', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('o', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('o', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('o', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('o', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('u', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('u', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('u', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('u', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('i', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('i', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('i', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('i', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('e', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('e', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('e', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('e', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('a', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('a', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('a', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('a', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('a', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('1', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('2', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('3', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('S', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('C', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('N', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('O', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('U', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('U', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('U', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('U', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('I', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('I', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('I', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('I', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('E', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('E', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('E', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('E', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP,
                        android.support.v4.media.SharedHelpers.putThen('A', ACCENT_MAP, '\u00c0', '\u00c1'), '\u00c2'), '\u00c3'), '\u00c4'),
                        '\u00c8'), '\u00c9'), '\u00ca'), '\u00cb'), '\u00cd'), '\u00cc'), '\u00ce'), '\u00cf'),
                        '\u00d9'), '\u00da'), '\u00db'), '\u00dc'), '\u00d2'), '\u00d3'), '\u00d4'), '\u00d5'),
                        '\u00d6'), '\u00d1'), '\u00c7'), '\u00aa'), '\u00ba'), '\u00a7'), '\u00b3'), '\u00b2'),
                        '\u00b9'), '\u00e0'), '\u00e1'), '\u00e2'), '\u00e3'), '\u00e4'), '\u00e8'), '\u00e9'),
                        '\u00ea'), '\u00eb'), '\u00ed'), '\u00ec'), '\u00ee'), '\u00ef'), '\u00f9'), '\u00fa'),
                        '\u00fb'), '\u00fc'), '\u00f2'), '\u00f3'), '\u00f4'), '\u00f5'), '\u00f6'), '\u00f1'),
                        '\u00e7'), 'c');
            }
            
            // The copy is made on the first replaced character, so text with nothing to replace is
            // returned as the same String with no allocation.
            StringBuilder builder = null;
            for (int index = 0; index < text.length(); index++) {
                // Characters with no entry in the map stay as they are.
                Character toAdd = (Character) ACCENT_MAP.get(text.charAt(index));
                if (toAdd != null) {
                    if (builder == null) {
                        builder = new StringBuilder(text);
                    }
                    
                    // Each character is replaced by exactly one other, so indices in builder stay
                    // aligned with text.
                    builder.setCharAt(index, toAdd);
                }
            }
            
            if (builder != null) {
                ret = builder.toString();
            }
        }
        
        return ret;
    }

    /**
     * Replace invalid characters that can be transmitted to external systems
     * into safer ones.
     * @param input : File name to sanitize
     * @return Sanitized file name
     */
    public static String sanitizeFileName(String input) {
        // The listed lowercase accented letters are mapped to ASCII first so they survive the last
        // pass, which turns anything but letters, digits, space, underscore, hyphen and dot into
        // '_', e.g. "Résumé?.pdf" becomes "Resume_.pdf". Other accented letters, capitals
        // included, become '_'.
        return input.replaceAll("[éèê]", "e").replaceAll("[à]", "a").replaceAll("[ù]", "u").replaceAll("[ç]", "c")
                .replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_");
    }
}

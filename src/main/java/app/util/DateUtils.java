package app.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.functional.Consumer;

public final class DateUtils {
    /**
     * Date format with specific timestamp including milliseconds to generate unique file names.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
    
    public static String cachedName = "";
    
    /**
     * Partition a list into chunks of fixed size.
     */
    public static <T> void partition(List<T> source, int chunkSize, Consumer<List<T>> result) {
        // One list is reused for every call and cleared before each fill, so a callback that keeps
        // a chunk must copy it. chunkSize must be at least 1, or index never advances. Example:
        // five items with size 2 give [a, b], [c, d], [e]. An empty source gives no calls.
        final List<T> chunk = new ArrayList<>(chunkSize);

        // Construct chunks
        for (int index = 0; !source.isEmpty() && index < source.size(); ) {
            chunk.clear();

            // Fill chunk
            for (int chunkIndex = 0; chunkIndex < chunkSize && index < source.size(); chunkIndex++, index++) {
                chunk.add(source.get(index));
            }

            // Pass chunk to callback
            result.call(chunk);
        }
    }
    
    /**
     * Convert a String to have an uppercase as first letter.
     */
    public static String capitalize(String input) {
        String ret = input;
        // Null, empty, or text whose first char is not lowercase is returned unchanged. The
        // default locale decides the uppercase form.
        if (input != null && !input.isEmpty() && Character.isLowerCase(input.charAt(0))) {
            ret = input.substring(0, 1).toUpperCase(Locale.getDefault()) + input.substring(1);
        }

        return ret;
    }
    
    /**
     * Check whether a collection contains any of provided items.
     */
    public static <T> boolean containsAny(Collection<T> collection, Collection<T> items) {
        // A null on either side yields false rather than an exception.
        if (collection != null && items != null) {
            for (T item : collection) {
                if (items.contains(item)) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Generate a unique name ending with the given suffix.
     */
    public static String generateUniqueName(String suffix) {
        // The nanoTime digits after the millisecond timestamp separate names made within the same
        // millisecond. The result is the 18-char timestamp, then the nanoTime digits, then the
        // suffix.
        return TIMESTAMP_FORMAT.format(new Date()) + System.nanoTime() + suffix;
    }
    
    /**
     * Combine a hash code with an object to form a new hash code.
     */
    public static int combineHash(int hash, Object item) {
        // Arithmetic wraps on overflow, and a null item adds 0. Example: combineHash(1, "a") is 31
        // + 97 = 128.
        return 31 * hash + (item == null ? 0 : item.hashCode());
    }
    
    /**
     * Combine a hash code with an object to form a new hash code.
     */
    public static long combineHashLong(long hash, Object item) {
        // Same formula in long arithmetic, so results match combineHash only until the int version
        // would overflow.
        return 31 * hash + (item == null ? 0 : item.hashCode());
    }
    
    /**
     * Compare two comparable values that can be null.
     */
    public static <T> int compareNullable(Comparable<T> first, T second) {
        // Nulls order before non-null values, and two nulls compare equal.
        int ret = 0;
        if (first != null) {
            if (second != null) {
                ret = first.compareTo(second);
            } else {
                ret = 1;
            }
        } else {
            if (second != null) {
                ret = -1;
            }
        }
        return ret;
    }
    
    /**
     * Compare two string values that can be null.
     */
    public static <T> int compareStrings(String first, String second) {
        // Unlike compareNullable, nulls order after non-null strings here.
        int ret = 0;
        if (first != null) {
            if (second != null) {
                ret = first.compareTo(second);
            } else {
                ret = -1;
            }
        } else {
            if (second != null) {
                ret = 1;
            }
        }
        return ret;
    }
    
    public static boolean equalsNullable(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Generate a unique file name ending with <code>.jpg</code> extension.
     */
    public static String generateJpgName() {
        return generateUniqueName(".jpg");
    }
}

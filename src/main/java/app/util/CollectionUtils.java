/*
 * Static helpers over collections: partition only passes its arguments to DateUtils.partition, and
 * firstOrNull and lastOrNull return null on empty input instead of throwing.
 */
package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.functional.Consumer;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Hands source to block in consecutive chunks of at most chunkSize elements. */
    public static <T> void partition(final List<T> source, final int chunkSize, final Consumer<List<T>> block) {
        DateUtils.partition(source, chunkSize, block);
    }

    public static <T> T firstOrNull(final Collection<T> collection) {
        final Iterator<T> iterator = collection.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Null both for an empty list and for a list whose last element is null.
     */
    public static <T> T lastOrNull(final List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}

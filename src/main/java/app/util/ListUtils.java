package app.util;

import java.util.List;

import app.functional.Consumer;

/**
 * List helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** Hands source to block in consecutive chunks of at most chunkSize elements. */
    public static <T> void forEachChunk(final List<T> source, final int chunkSize, final Consumer<List<T>> block) {
        DateUtils.partition(source, chunkSize, block);
    }
}

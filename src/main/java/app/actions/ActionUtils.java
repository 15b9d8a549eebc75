package app.actions;

import app.iterable.Sequence;

/**
 * Runs one {@link Sequence.Action} over a collection.
 */
public final class ActionUtils {

    private ActionUtils() {
    }

    /**
     * Calls the action on every element, in iteration order.
     */
    public static <T> void applyKind(final Iterable<? extends T> items, final Sequence.Action<T> action) {
        for (final T item : items) {
            action.call(item);
        }
    }
}

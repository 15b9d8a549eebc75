package iteration;

import java.util.function.Consumer;

/**
 * Iteration helpers.
 */
public final class Iterations {

    private Iterations() {
    }

    /** Runs action on each element, in iteration order. */
    public static <T> void forEach(final Iterable<T> iterable, final Consumer<? super T> action) {
        for (final T element : iterable) {
            action.accept(element);
        }
    }
}

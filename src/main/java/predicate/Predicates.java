package predicate;

import app.iterable.FilterableIterable;
import intersection.IntersectionUtils;

/**
 * Shared filters for sequences.
 */
public final class Predicates {
    /** Keeps the intersection results that are a hit (IntersectionResult.NONE is not). */
    public static final FilterableIterable.Predicate2<IntersectionUtils.IntersectionResult> HIT_FILTER =
        result -> result != null && result.isValid();

    private Predicates() {
    }
}

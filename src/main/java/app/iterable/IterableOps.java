package app.iterable;

import app.iterable.FilterableIterable.Predicate2;

///
/// Static helpers used by the lazy iterable operations:
/// first match, containment, none-match, equality and negated predicates.
///
public final class IterableOps<DataType> {
              
    /**
     * Returns null both when nothing matches and when the matching element is null.
     */
    public static <DataType> DataType firstMatch(Predicate2<DataType> match, Iterable<DataType> __iterable) {
        for ( DataType element : __iterable) {
            if (match.test(element)) {
                return element;
            }
        }

        return null;
    }

    public static boolean containsElement(FilterableIterable __iterable, Object value) {
        return __iterable.any(new ObjectPredicateAdapter(value));
    }
    
    public static boolean noneMatch( FilterableIterable iterable, Predicate2 match) {
        return !iterable.any(match);
    }
    
    public static boolean isEqual(Object o, Object o2) {
        // equals is called on o2 when it is not null; either argument may be null.
        return o2 == null ? o == null : o2.equals(o);
    }

    public static boolean isRejected(Predicate2<Object> predicate, Object value) {
        return !predicate.test(value);
    }

}

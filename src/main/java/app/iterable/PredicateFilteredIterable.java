/*
 * Lazy sequence that yields only the source elements passing a predicate. Each iteration builds a
 * new FilterIterator over the source, and the other operations iterate this view, so the predicate
 * runs again on every pass. Filtering again wraps this view, so filter(p).filter(q) yields
 * elements passing both, with p tested first.
 */
package app.iterable;

import java.util.Iterator;

import collection.InnerArray;

/**
 * Lazy view of the source that yields only the elements accepted by the predicate.
 */
public final class PredicateFilteredIterable<T> implements Sequence<T> {
    public final FilterableIterable.Predicate2<T> predicate;
    public final Iterable<T> source;

    public PredicateFilteredIterable(Predicate2<T> predicate, Iterable<T> source) {
        this.predicate = predicate;
        this.source = source;
    }


    @Override
    public boolean any( Predicate2<T> match) {
        // As with firstMatch, a match that is itself null makes this report false.
        return IterableOps.firstMatch(match, this) != null;
    }

    @Override
    public boolean contains(T elem) {
        // Equality is checked by calling equals on each element with the target as the argument.
        return IterableOps.containsElement((FilterableIterable<Object>) this, elem);
    }

    @Override
    public Sequence filter( Predicate2 matcher) {
        // The new view's source is this view, so the new matcher only sees elements that already
        // passed this predicate.
        return new PredicateFilteredIterable(matcher, (Iterable) this);
    }

    @Override
    public T first( Predicate2 match) {
        return (T) IterableOps.firstMatch((Predicate2<T>) match, this);
    }

    @Override
    public Sequence<T> resolve() {
        return new InnerArray<T>(this);
    }

    @Override
    public Object reduce( Reducer reducer, Object initial) {
        return Reductions.fold(this, reducer, initial);
    }

    @Override
     
    public Iterator<T> iterator() {
        return new FilterableIterable.FilterIterator<T, T>(this.predicate, this.source);
    }

    @Override
    public Sequence map( Mappable.Mapper transformer) {
        return new MappedIterable((Iterable) this, transformer);
    }
}

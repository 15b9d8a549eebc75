/*
 * Lazy sequence that applies a mapper to each source element each time it is iterated. Every other
 * operation iterates this view again, so the mapper runs anew on each pass, and resolve hands the
 * view to an InnerArray.
 */
package app.iterable;

import java.util.Iterator;

import collection.InnerArray;

/// Lazy view that applies the mapper to each element of the source.
public final class MappedIterable implements Sequence<Object> {
                 public final Iterable source;
    public final Mappable.Mapper mapper;
    
    public MappedIterable(Iterable source, Mappable.Mapper mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public boolean any( Predicate2 match) {
        // A match whose mapped value is null counts as absent, because firstMatch returns null
        // both when nothing matches and when the match itself is null.
        return IterableOps.firstMatch(match, this) != null;
    }

    public boolean contains(Object elem) {
        return IterableOps.containsElement(this, elem);
    }

    public Sequence filter( Predicate2 matcher) {
        return new PredicateFilteredIterable(matcher, this);
    }

    public Object first( Predicate2 match) {
        return IterableOps.firstMatch(match, this);
    }

    public Sequence<Object> resolve() {
        return new InnerArray<Object>(this);
    }

    public Object reduce( Reducer reducer, Object initial) {
        return Reductions.fold(this, reducer, initial);
    }

     
    public Iterator<Object> iterator() {
        return new Mappable.MapIterator(this.source.iterator(), this.mapper, null);
    }

    public Sequence map( Mapper transformer) {
        // Chaining wraps this view, so mappers apply in order: x mapped by f and then by g yields
        // g(f(x)).
        return new MappedIterable(this, transformer);
    }
}

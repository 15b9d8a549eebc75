/*
 * Turns any point source addressed by index into a Sequence: subclasses provide getPoint and size.
 * iterator walks the indices from 0 up to size − 1. Every query, filter, map and reduction is
 * delegated to helper classes that consume this sequence as an iterable, so each pass recomputes
 * points through getPoint.
 */
package zenterel;

import collection.InnerArray;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import linear.MathVector;

import java.util.Iterator;

public abstract class PointSequence<V extends MathVector<V>> implements Sequence {
    public abstract V getPoint(int index);

    public abstract int size();

    @Override
    public final boolean any(final FilterableIterable.Predicate2 filter) {
        final Object match = IterableOps.firstMatch(filter,this);

        return match != null;
    }

    @Override
    public final boolean contains(final Object element) {
        return IterableOps.containsElement(this,element);
    }

    @Override
    public final Sequence filter(final FilterableIterable.Predicate2 filter) {
        return new PredicateFilteredIterable(filter,this);
    }

    @Override
    public final Object first(final FilterableIterable.Predicate2 filter) {
        return IterableOps.firstMatch(filter,this);
    }

    @Override
    public final Iterator<V> iterator() {
        // Each call creates a fresh iterator starting at index 0, so the sequence can be traversed
        // any number of times.
        return new PointSequenceIterator<>(this);
    }

    @Override
    public final Sequence map(final Mappable.Mapper mapper) {
        return new MappedIterable(this,mapper);
    }

    @Override
    public final Object reduce(Reducible.Reducer reducer, Object result) {
        return Reductions.fold(this,reducer,result);
    }

    @Override
    public final Sequence resolve() {
        // Copies the points into an InnerArray.
        return new InnerArray<>(this);
    }

    public static final class PointSequenceIterator<V extends MathVector<V>> implements Iterator {
        public final PointSequence<? extends V> sequence;
        public int index = 0;

        public PointSequenceIterator(PointSequence<? extends V> sequence) {
            this.sequence = sequence;
        }
        @Override
        public final boolean hasNext() {
            // size is read on every check rather than cached when the iterator is created.
            return index < sequence.size();
        }
        @Override
        public Object next() {
            // The post-increment means the first call returns point 0, and after size calls
            // hasNext reports false.
            return sequence.getPoint(index++);
        }
    }
}

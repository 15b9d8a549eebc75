package app.iterable;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface FilterableIterable<T> extends Iterable<T> {

               
             <Output extends T> Sequence<Output> filter(Predicate2<T> predicate);

            boolean contains(T target);

            boolean any( Predicate2<T> match);
    
             <Output extends T> Output first( Predicate2<T> match);
    
    
    @FunctionalInterface
    interface Predicate2<Data> {
        boolean test(Data it);
    }

    ///
    /// Iterator that filters elements based on a predicate.
    /// hasNext() advances to the next matching element; next() returns it.
    ///
    ///
    /// [InputType] The type of elements from the source iterator
    /// [OutputType] The type of elements that match the predicate (must extend [InputType])
    final  class FilterIterator<InputType , OutputType extends InputType> implements Iterator<OutputType> {
        public final Iterator<InputType> iterator;
        public final Predicate2<InputType> predicate;
        /**
         * Holds the last match found by hasNext and is never cleared.
         */
        public InputType current;
        private boolean hasCurrent;
        
        public FilterIterator(Predicate2<InputType> predicate, Iterable<InputType> target) {
            this.iterator = target.iterator();
            this.predicate = predicate;
        }
        
        @Override
        public boolean hasNext() {
            // Consumes source elements up to the next match and keeps it until next returns it.
            if (this.hasCurrent) {
                return true;
            }
            while (this.iterator.hasNext()) {
                InputType element = this.iterator.next();
                if (this.predicate.test(element)) {
                    this.current = element;
                    this.hasCurrent = true;
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public OutputType next() {
            // Returns the pending match, advancing to it first if needed.
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            this.hasCurrent = false;
            return (OutputType) this.current;
        }
        
    }
    
}

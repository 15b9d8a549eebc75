package app.iterable;

import java.util.Iterator;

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
        
        public FilterIterator(Predicate2<InputType> predicate, Iterable<InputType> target) {
            this.iterator = target.iterator();
            this.predicate = predicate;
        }
        
        @Override
        public boolean hasNext() {
            // Consumes source elements up to the next match, so calls must alternate with next; a
            // second hasNext in a row skips a match.
            while (this.iterator.hasNext()) {
                InputType element = this.iterator.next();
                if (this.predicate.test(element)) {
                    this.current = element;
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public OutputType next() {
            // Does not advance: it returns the last match again, or null before hasNext has
            // returned true.
            return (OutputType) this.current;
        }
        
    }
    
}

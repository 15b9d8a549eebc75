/*
 * Declares lazy mapping. MapIterator pulls one element from the source iterator only when next is
 * called and passes it through the Mapper, so the mapper runs once per element read and no result
 * is cached.
 */
package app.iterable;

import java.util.Iterator;

public interface Mappable<T> extends Iterable<T> {

            <OutputType> Sequence<OutputType> map(Mapper<T, OutputType> transformer);
    
    @FunctionalInterface
    interface Mapper< ImputType , OutputType> {
        OutputType apply(ImputType mapper);
    }
    
    
    final  class MapIterator<Input , Output> implements Iterator<Output> {
        public final Iterator<Input> source;
        public final Mapper<Input, Output> mapper;
        
        /**
         * The third argument is never read; MappedIterable passes null for it. The mapper is cast
         * unchecked, so a type mismatch only shows up when apply runs.
         */
        public MapIterator(Iterator source, Mapper mapper, MappedIterable marker) {
            this.source = source;
            this.mapper = (Mapper<Input, Output>) mapper;
        }
        
        @Override
        public boolean hasNext() {
            return this.source.hasNext();
        }
        
        @Override
        public Output next() {
            return this.mapper.apply(this.source.next());
        }
    
    }
}

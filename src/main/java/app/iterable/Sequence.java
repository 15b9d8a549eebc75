/*
 * Combines map, filter and reduce in one interface; resolve returns another Sequence.
 */
package app.iterable;

public interface Sequence<T> extends Mappable<T>, FilterableIterable<T>, Reducible<T> {

           Sequence<T> resolve();

         
    interface Action<T> {
        void call(T t);
    }
}

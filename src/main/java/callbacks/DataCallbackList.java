/*
 * Holds an ordered list of predicates over a data value and offers each dispatched value to them
 * in registration order, stopping at the first that returns true, so later predicates only see
 * data the earlier ones declined.
 */
package callbacks;

import collection.InnerArray;
import event.Publisher;

import java.util.NoSuchElementException;

public final class DataCallbackList<Data> implements Clearable<Data, Publisher.Predicate2<Data>> {

    public final InnerArray<Publisher.Predicate2<Data>> callbacks = new InnerArray<>();

    /**
     * With no registered predicates nothing happens and the data is dropped.
     */
    public final void dispatch(Data collection) {
        for (int i = 0; i < callbacks.size; i++) {
            if (i >= callbacks.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            // Stops at the first callback that handles the data
            if (((Publisher.Predicate2<Data>) callbacks.elements[i]).test(collection)) {
                break;
            }
        }
    }

    public final void addCallback(Publisher.Predicate2<Data> callback) {
        callbacks.add(callback);
    }

    @Override
    public final void clear() {
        callbacks.clear();
    }

}

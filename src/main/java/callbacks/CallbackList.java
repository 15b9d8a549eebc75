/*
 * Keeps an ordered list of no-argument callbacks in an InnerArray and, on runAll, invokes them one
 * after another by walking the array's elements up to its size; callbacks are registered,
 * unregistered or dropped together through the other methods.
 */
package callbacks;

import collection.InnerArray;

import java.util.NoSuchElementException;

public final class CallbackList implements Clearable<Void, CallbackList.Callback> {

    public final InnerArray<Callback> callbacks = new InnerArray<>();

    public final void runAll() {
        for (int i = 0; i < callbacks.size; i++) {
            if (i >= callbacks.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ((Callback) callbacks.elements[i]).run();
        }
    }

    public final void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public final void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void clear() {
        callbacks.clear();
    }

    @FunctionalInterface
    public interface Callback {

        void run();

    }

}

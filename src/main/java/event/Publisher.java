/*
 * Keeps a list of listeners and hands each published value to every listener in the list, while
 * clear empties the list. The static create and createFilter build a Publisher or a CallbackList
 * and add it to the shared Registry list, so instances built that way can be reached through
 * Registry; instances made with the constructor are not registered.
 */
package event;

import callbacks.CallbackList;
import callbacks.Clearable;
import collection.InnerArray;

public final class Publisher<Data>
    implements Clearable<Data, Observable2.Listener<Data>>
{

    public final InnerArray<Observable2.Listener<Data>> listeners = new InnerArray<>();



    public void addListener(Observable2.Listener<Data> listener) {
        listeners.add(listener);
    }

    public void removeListener(Observable2.Listener<Data> listener) {
        listeners.remove(listener);
    }

    public void publish(Data data) {
        // Listeners run synchronously on the publishing thread, one after another, before publish
        // returns.
        for (Observable2.Listener<Data> listener : listeners) {
            listener.onUpdate(data);
        }
    }


    @Override
    public void clear() {
        listeners.clear();
    }



    public static Publisher create() {
        Publisher publisher = new Publisher<>();
        Registry.getAll().add(publisher);
        return publisher;
    }

    public static CallbackList createFilter() {
        CallbackList publisher = new CallbackList();
        Registry.getAll().add(publisher);
        return publisher;
    }


    public static final class Registry {
        public static final InnerArray<Clearable<?, ?>> all = new InnerArray<>();


        public static InnerArray getAll() {
            return all;
        }
    }

    @FunctionalInterface
    public interface Predicate2<Data> {
        boolean test(Data data);
    }

}

package app.iterable;

import java.util.Comparator;

import okhttp3.Call;
import okhttp3.EventListener;

/// Adapter around a single target object: negates a wrapped predicate,
/// keeps the smaller of two elements by a wrapped comparator,
/// or serves a wrapped event listener as a listener factory.
public final class ListenerFactoryAdapter<T> implements FilterableIterable.Predicate2<T>, Reducible.Reducer<T, T>, EventListener.Factory {
    /**
     * The target is cast to whatever type each method needs; a target of another type throws
     * ClassCastException.
     */
    public final Object target;
    
    public ListenerFactoryAdapter(Object target) {
        this.target = target;
    }
    
    @Override
    public boolean test(T param) {
        return IterableOps.isRejected((FilterableIterable.Predicate2) this.target,param);
    }
    
    @Override
    public T combine(T a, T b) {
        // On equal elements, smaller keeps b, the newer element.
        return (T) Reductions.smaller((Comparator)  target, a, b);
    }
    
    @Override
    public EventListener create(Call call) {
        return (EventListener) target;
    }
}

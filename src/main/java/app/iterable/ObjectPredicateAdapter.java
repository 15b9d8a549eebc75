package app.iterable;

import java.util.Comparator;

/// Adapter around a single target object: tests elements for equality with it,
/// or keeps the larger of two elements by a wrapped comparator.
public final class ObjectPredicateAdapter<T> implements Reducible.Reducer<T, T>, FilterableIterable.Predicate2<T> {
              
    public final Object target;
    
    public ObjectPredicateAdapter(Object target) {
        this.target = target;
    }
    
    @Override
    public boolean test(T param) {
        // This calls param.equals(target), so a null element throws.
        return IterableOps.isEqual(this.target,param);
    }
    
    @Override
    public T combine(T a, T b) {
        // On equal elements, larger keeps b, the newer element.
        return (T) Reductions.larger((Comparator)this.target,a,b);
    }
    

}

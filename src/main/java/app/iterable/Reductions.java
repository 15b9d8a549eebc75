/*
 * Static helpers that walk an iterable once, front to back. min and max keep the smaller or larger
 * element by a comparator, fold and reduceOrNull pass an accumulator through a Reducer, foldFloat
 * does the same with floats, and sumInt calls a Counter once per element.
 */
package app.iterable;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Static reduction helpers over iterables: min, max, folds and reduce.
 */
public final class Reductions<DataType> {
    
    /**
     * Empty input yields null, and a single element is returned without the comparator being
     * called.
     */
    public static Object min( Reducible source,  Comparator comparator) {
        Iterator iterator = source.iterator();
        Object element;
        if (iterator.hasNext()) {
            element = iterator.next();
            
            while (iterator.hasNext()) {
                // On ties the later element wins: equal values compare to 0, which passes the >= 0
                // test in smaller.
                element = smaller(comparator, element, iterator.next());
            }
        } else {
            element = null;
        }
        return element;
    }
    
    public static float foldFloat( Reducible source,  Reducible.FloatFolder operation, float initial) {
        float accumulator = initial;
        for (Object element : source) {
            accumulator = operation.fold(accumulator, element);
        }
        return accumulator;
    }
    
    public static int sumInt( Reducible source,  Reducible.Counter operation, int initial) {
        int sum = initial;
        // Each element replaces the result with the counter's next value.
        for (Object element : source) {
            // The element is not passed to the counter and the previous sum is dropped, so for
            // three elements the result is the third nextInt value; initial is returned only for
            // empty input.
            sum = operation.nextInt();
        }
        return sum;
    }
    
    public static Object fold( Reducible source,  Reducible.Reducer operation, Object initial) {
        Object accumulator = initial;
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            accumulator = operation.combine(accumulator, iterator.next());
        }
        return accumulator;
    }
    
    public static <T> T reduceOrNull( Iterable<T> target,  Reducible.Reducer<T, T> operation) {
        Iterator<T> iterator = target.iterator();
        // There is no seed: for 1, 2, 3 with addition the result is (1+2)+3 = 6, and empty input
        // yields null.
        T accumulator = iterator.hasNext() ? iterator.next() : null;
        
        while (iterator.hasNext()) {
            accumulator = operation.combine(accumulator, iterator.next());
        }
        return accumulator;
    }
    
    public static <DataType> DataType max( Reducible source, Comparator<DataType> __comparator) {
        Object max;
        Iterator iterator = source.iterator();
        if (iterator.hasNext()) {
            max = iterator.next();
            while (iterator.hasNext()) {
                max = (DataType) larger(__comparator, (DataType) max, (DataType) iterator.next());
            }
        } else {
            max = null;
        }
        return (DataType) max;
    }
    
    public static <T> T larger( Comparator<T> comparator, T a, T b) {
        // Ties pick b, so max keeps the latest of equal elements.
        return (T) (comparator.compare(a, b) <= 0 ? b : a);
    }

    public static <T> T smaller(Comparator<T> comparator, T a, T b) {
        return (T) (comparator.compare(a, b) >= 0 ? b : a);
    }
    

}

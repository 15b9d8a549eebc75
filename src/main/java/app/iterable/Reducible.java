/*
 * Declares reduce plus the callbacks used by Reductions: Reducer combines an accumulator with the
 * next element, FloatFolder does the same with floats, and Counter supplies an int without seeing
 * any element.
 */
package app.iterable;

public interface Reducible<T> extends Iterable<T> {

             <Output> Output reduce(Reducer<T, Output> reducer, Output initial);
    
    
    
    
    @FunctionalInterface
    interface Counter< Input> {
        int nextInt();
    }


    @FunctionalInterface
    interface FloatFolder<Input> {
        float fold(float prev, Input next);
    }

    @FunctionalInterface
    interface Reducer< Input,  Output> {
        Output combine(Output prev,  Input next);
    }
    
}

/*
 * Function of two arguments that returns a result of type R.
 */
package app.functional;

public interface BiFunction<T1, T2, R> {
    public R apply(T1 first, T2 second);
}

/*
 * Function of three arguments that returns a result of type R.
 */
package app.functional;

public interface TriFunction<T1, T2, T3, R> {
    public R apply(T1 first, T2 second, T3 third);
}

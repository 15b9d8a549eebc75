/*
 * Single-argument function that produces a result through call.
 */
package app.functional;

public interface Function<T, R> {
    public R call(T value);
}

/*
 * Single-argument callback with no result, invoked through call.
 */
package app.functional;

public interface Consumer<T> {
    public void call(T value);
}

/*
 * Callback taking two values and returning nothing.
 */
package app.functional;

public interface BiConsumer<T1, T2> {
    public void accept(T1 first, T2 second);
}

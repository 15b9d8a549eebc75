/*
 * Generic marker over three types, with no methods to implement.
 */
package app.functional;

public interface TripleMarker<T1, T2, T3> {
}

/*
 * Unchecked exception wrapping a cause; its message becomes the cause's toString().
 */
package app.error

internal class WrappedException(throwable: Throwable) : RuntimeException(throwable) {
    companion object
}

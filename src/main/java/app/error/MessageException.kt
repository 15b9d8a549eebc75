/*
 * Unchecked exception whose message may be null; its companion object is empty.
 */
package app.error

internal class MessageException(s: String?) : RuntimeException(s) {
    companion object
}

package app.network.timeout

import java.net.SocketTimeoutException

/**
 * A socket timeout exception that reports the given cause directly.
 */
class SocketTimeoutWrapper(message: String, val originalCause: Throwable?) : SocketTimeoutException(
    message) {
    /**
     * The superclass takes only a message, so the cause is overridden.
     */
    override val cause: Throwable?
        get() = originalCause
}

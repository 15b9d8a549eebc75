package app.network.timeout

import java.net.ConnectException

/**
 * Signals a connection failure and reports the given cause directly.
 *
 * @param message the exception message
 * @param originalCause the original cause of the supplied message
 */
class ConnectFailedException(
    message: String,
    val originalCause: Throwable?
) : ConnectException(message) {
    /**
     * ConnectException takes only a message, so the cause is exposed by overriding it.
     */
    override val cause: Throwable?
        get() = originalCause
}

package app.error

/**
 * Wrapping a cause always sets the same fixed message text.
 */
internal class RetryTimeoutException : RuntimeException {
    var retryCount: Int = 0

    var retrying: Boolean = false
    /** Whether the error is reported to the server too. */
    var sendToServer: Boolean = false

    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable) : super("Automatic retry timeout", e)

    companion object
}

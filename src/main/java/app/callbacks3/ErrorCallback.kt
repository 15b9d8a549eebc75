package app.callbacks3

/**
 * Receives an error reason, which may be null when no message is given.
 */
interface ErrorCallback {

    /**
     * An error occured
     */
    fun onError(reason: String?)

}

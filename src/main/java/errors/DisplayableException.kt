package errors

/**
 * An error whose message is meant for the user (a resolved string), with the technical cause
 * kept apart, and a code telling which kind of failure it is.
 */
open class DisplayableException(message: String?, cause: Throwable?, val code: Int) : RuntimeException(message, cause) {
    constructor(message: String?, code: Int) : this(message, null, code)
}

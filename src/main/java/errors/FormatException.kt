package errors

/** Data that does not have the expected format. */
open class FormatException(message: String?, cause: Throwable?) : RuntimeException(message, cause)

package app.error2

/**
 * The server answered 403 Forbidden. The error it replaces becomes the cause.
 */
class ForbiddenException(cause: Throwable) : RuntimeException(cause) {
    companion object
}

/*
 * Unchecked exception that wraps a throwable as its cause, or has none.
 */
package app.error2

class WrappedException : RuntimeException {
    constructor(throwable: Throwable) : super(throwable)
    constructor() : super()

    companion object
}

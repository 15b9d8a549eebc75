/*
 * Unchecked exception, built empty or around a cause; its companion is empty.
 */
package app.error

internal class EmptyException : RuntimeException {
    constructor() : super()
    constructor(e: Throwable) : super(e)

    companion object
}

/*
 * Abstract unchecked base error; subclasses choose the no-argument or message constructor.
 */
package app.error

abstract class AppException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}

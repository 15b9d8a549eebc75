/*
 * Unchecked exception, built with a detail message or with none.
 */
package app.error2

class ArgumentException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor() : super()

    companion object
}

/*
 * Concrete AppException with an optional detail message and no added state.
 */
package app.error

class StateException : AppException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}

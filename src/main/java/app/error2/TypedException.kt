package app.error2

class TypedException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor() : super()
    constructor(cause: Throwable?) : super(cause)

    companion object {
        /**
         * @param exception The exception to check.
         * @return Whether the exception is a [TypedException] exactly.
         */
        fun isInstanceOf(exception: Throwable): Boolean {
            // Compares the exact runtime class instead of using an is check.
            return exception.javaClass == TypedException::class.java
        }
    }
}

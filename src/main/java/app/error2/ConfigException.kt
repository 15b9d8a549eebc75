package app.error2

class ConfigException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor() : super()

    companion object {
        /**
         * @param exception The exception to check.
         * @return Whether the exception is a [ConfigException] exactly.
         */
        fun isInstanceOf(exception: Throwable): Boolean {
            // Compares the exact runtime class instead of using an is check.
            return exception.javaClass == ConfigException::class.java
        }
    }
}

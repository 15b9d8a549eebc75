package app.error2

/**
 * An [Exception] coupled with an `int` code, which prefixes its message.
 */
class CodedException : RuntimeException {
    /**
     * The integer code for this exception.
     */
    val code: Int

    /**
     * @param code An integer code.
     * @param detailMessage A message describing what happened.
     */
    constructor(code: Int, detailMessage: String) : super("$code: $detailMessage") {
        // The message carries the code as a prefix, as in code 7 with "x" giving "7: x".
        this.code = code
    }

    @Suppress("unused")
    constructor(code: Int, throwable: Throwable?) : super(throwable) {
        this.code = code
    }

    @Suppress("unused")
    constructor(code: Int, detailMessage: String?, throwable: Throwable) : super(
        "$code: $detailMessage",
        throwable
    ) {
        this.code = code
    }

    companion object
}

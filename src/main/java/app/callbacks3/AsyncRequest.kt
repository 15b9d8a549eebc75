package app.callbacks3

/**
 * Contract for a request run as a coroutine whose typed result is then handed to a caller.
 */
interface AsyncRequest<RESULT> {

    /**
     * Delivers the result to [caller]
     */
    fun deliverResult(caller: Any, name: String, result: RESULT?)

    /**
     * Runs the request and returns its response
     */
    suspend fun execute(request: String): AsyncResponse<RESULT>

    /**
     * Response the result as well as a status code
     */
    class AsyncResponse<RESULT>(val result: RESULT?, val code: Int)

}

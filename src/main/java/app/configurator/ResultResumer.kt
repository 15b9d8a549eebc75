package app.configurator

import app.error2.CodedException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation
import kotlin.Result

/**
 * Resumes [continuation] with the result of [resultHandler] once an external network call has completed.
 */
class ResultResumer<T>(
    private val continuation: Continuation<T>,
    private val resultHandler: (Boolean, json: JsonElement?, Throwable?) -> T
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, body: String?) {
        // Every failure is reported with code 400, whatever went wrong.
        val error = if (success) null else CodedException(400, "An error occured during an external network call")
        // An exception from resultHandler, or a success body that is not valid JSON, resumes the
        // continuation as a failure instead of escaping.
        try {
            // On failure the body is ignored. A missing or failed body reaches the handler as an
            // empty object.
            val json = if (success) body?.let { Json.parseToJsonElement(it) } else null
            continuation.resumeWith(
                Result.success(resultHandler(success, json ?: JsonObject(mutableMapOf()), error))
            )
        } catch (t: Throwable) {
            continuation.resumeWith(
                Result.failure(t)
            )
        }
    }
}

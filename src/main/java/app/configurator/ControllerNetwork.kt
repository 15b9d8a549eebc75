/*
 * Sends JSON GET and POST requests to a fixed set of service endpoints and turns each response
 * into a call to a (success, body, error) callback, whose return value becomes the call's result.
 * ServiceEndpoint supplies the base URL, chosen by development or production mode, and the
 * optional x-api-key header, both recomputed on every read. makeGetCall and makePostCall take a
 * separate path through the Services listener when one is registered. Otherwise they send the
 * request on the shared HttpClientHolder client and pass the response to handleInternalResponse.
 * buildException turns an error body and cause into a thrown CodedException.
 */
package app.configurator

import app.error2.CodedException
import app.network.HttpClientHolder
import app.configurator2.Services
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.BackendUrl
import util.AppUtils

object ControllerNetwork {
    enum class ServiceEndpoint(
        private val devUrl: String,
        private val prodUrl: String,
        private val apiKey: Strings? = null
    ) {
        ANALYTICS(
            "https://analytics-dev.service.example/dev/trigger",
            "https://analytics.service.example/production/trigger",
            com.talrerel.quadenix.core.model.enums.application.Strings.ANALYTICS_SERVICE_KEY
        ),

        MINI_CONFIG(
            "https://miniconfig-dev.service.example/dev",
            "https://miniconfig.service.example/prod"
        ),

        PHOTO_UPLOAD(
            "https://photo-dev.service.example/dev",
            "https://photo.service.example/prod",
            com.talrerel.quadenix.core.model.enums.application.Strings.PHOTO_UPLOAD_SERVICE_KEY
        ),

        QUOTE(
            "https://quote-dev.service.example/dev",
            "https://quote.service.example/prod",
            com.talrerel.quadenix.core.model.enums.application.Strings.QUOTE_SERVICE_KEY
        );

        /**
         * Rebuilt on each read, and it holds x-api-key with the cached text for apiKey only when
         * the entry has one, so MINI_CONFIG yields an empty map.
         */
        internal val headers: Map<String, String>
            get() = mutableMapOf<String, String>().apply {
                apiKey?.let {
                    put("x-api-key", Model.instance().cachedText(it))
                }
            }

        /**
         * Picks devUrl when isDevelopmentMode is true and prodUrl otherwise, then passes that
         * choice through BackendUrl.of.
         */
        internal val url: String
            get() = BackendUrl.of(when (ModelConfiguration.isDevelopmentMode) {
                true -> devUrl
                else -> prodUrl
            })
    }

    /**
     * Build an exception from an error body and throw it
     * @param e Throwable?
     * @param errorBody JsonElement
     */
    fun buildException(
        e: Throwable?,
        errorBody: JsonElement,
    ): CodedException {
        // The status code defaults to 400 unless the cause is a CodedException, whose code is
        // kept.
        var code = 400
        if (e is CodedException) {
            code = e.code
        }
        // errorBody must be a JSON object, since jsonObject throws for other elements; a missing,
        // null or blank "error" field falls through to the exception message.
        val errorMessageFromBody = errorBody.jsonObject["error"]
            ?.jsonPrimitive
            ?.contentOrNull
            ?.takeIf { !it.isBlank() }
        val errorMessageFromException = e?.message?.takeIf {
            !it.isBlank()
        }
        // Example: cause CodedException(404, "Not Found") with body {"error":"missing id"} throws
        // CodedException(404, "missing id", cause); with an empty object as body the message
        // becomes "Not Found".
        val errorMessage: String = errorMessageFromBody
            ?: errorMessageFromException
            ?: "Unknwon error during service call"
        // Always throws, so a value of the declared return type is never produced; the cause is
        // attached only when one was given.
        throw when (e) {
            null -> CodedException(code, errorMessage)
            else -> CodedException(code, errorMessage, e)
        }
    }

    /**
     * Handle a call response. Call the handler with a [JsonElement]
     * @param response HttpResponse
     */
    private suspend fun <TResult> handleInternalResponse(
        response: HttpResponse,
        handler: (Boolean, JsonElement?, Throwable?) -> TResult
    ): TResult {
        val status = response.status
        val wasSuccessful = status.isSuccess()
        // A 2xx body must be valid JSON: a parse failure propagates to the caller instead of
        // reaching the handler.
        if (wasSuccessful) {
            val body = response.body<String>()
            return handler(true, Json.parseToJsonElement(body), null)
        } else {
            // Error bodies that are not JSON are replaced by an empty object, so the handler
            // always gets a non-null element on this path.
            val errorBody = try {
                Json.parseToJsonElement(response.body<String>())
            } catch (e: Throwable) {
                JsonObject(mutableMapOf())
            }
            // The error passed along carries the HTTP status, for example CodedException(500,
            // "Internal Server Error").
            return handler(
                false,
                errorBody,
                CodedException(status.value, status.description)
            )
        }
    }

    /**
     * Call an endpoint with a GET request, call the handler with a [JsonElement]
     * @param endpoint ServiceEndpoint
     * @param obj Any
     * @param path () -> String
     * @param callback (success, body, error) -> TResult
     */
    suspend fun <TResult> makeGetCall(
        endpoint: ControllerNetwork.ServiceEndpoint,
        obj: Any,
        path: () -> String,
        callback: (Boolean, JsonElement?, Throwable?) -> TResult
    ): TResult {
        // The path lambda is evaluated once, before the listener check; base URL X and path
        // "items/1" give X/items/1.
        val requestUrl = endpoint.url.let { "$it/${path()}" }
        // When Services has an instance with a listener, the function returns from inside
        // suspendCoroutine and the HTTP request below is not made.
        Services.instance()?.listener?.let { listener ->
            return suspendCoroutine { continuation ->
                val hashCode = obj.hashCode()
                val intHash = System.nanoTime().toInt()
                val obfuscatedRequestKey = AppUtils.combineHash(hashCode, intHash)
                val headers = endpoint.headers
                val resumer = ResultResumer(continuation, callback)
                listener.onStart()
            }
        }
        // Headers are read again from endpoint.headers here, so the API key text is fetched from
        // the model at request time.
        val response = HttpClientHolder.client.get {
            url(requestUrl)
            contentType(ContentType.Application.Json)
            headers {
                endpoint.headers.forEach { (key, value) -> set(key, value) }
            }
        }
        return handleInternalResponse(response, callback)
    }

    /**
     * Post a call to an endpoint, call the handler with a [JsonElement]
     * @param endpoint ServiceEndpoint
     * @param obj Any
     * @param body () -> JsonElement
     * @param callback (success, body, error) -> TResult
     */
    suspend fun <TResult> makePostCall(
        endpoint: ControllerNetwork.ServiceEndpoint,
        obj: Any,
        body: () -> JsonElement,
        callback: (Boolean, JsonElement?, Throwable?) -> TResult
    ): TResult {
        // The body lambda is serialized once, before either branch, so this exact string is what
        // gets sent.
        val bodyString = body().toString()
        Services.instance()?.listener?.let { listener ->
            return suspendCoroutine { continuation ->
                val obfuscatedRequestKey = AppUtils.combineHash(obj.hashCode(), System.nanoTime().toInt())
                val requestUrl = endpoint.url
                val headers = endpoint.headers
                val resumer = ResultResumer<TResult>(continuation, callback)
                listener.onStop()
            }
        }
        // Unlike makeGetCall, no path is appended, so the request goes to the endpoint's base URL.
        val requestUrl = endpoint.url
        val response = HttpClientHolder.client.post {
            url(requestUrl)
            contentType(ContentType.Application.Json)
            headers {
                endpoint.headers.forEach { (key, value) -> set(key, value) }
            }
            setBody(bodyString)
        }
        return handleInternalResponse(response, callback)
    }
}

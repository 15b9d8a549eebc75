/*
 * Turns an EndpointCalls configuration into API calls, each paired with a Flowable of ValueMap
 * results. buildCalls picks the calls for each API type and sends each type to the direct or the
 * cached ApiService Single. It then chooses the service method from the endpoint, the call mode
 * and whether that type treats the endpoint as a list. Every non-fake stream ends in
 * objectsObservable, which converts maps to ValueMaps, subscribes on the io scheduler and adds a
 * labelled retryWhen. Service methods run only once a returned Flowable is subscribed.
 */
package app.api.calls

import android.content.Context
import api.cache.EndpointCalls
import app.bridge.FunctionBridge
import app.catalog.LambdaMapper
import app.configurator.ListBuffering
import app.configurator.ModelMapper
import app.configurator.RetryHandler
import app.util.Pair2
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.APIHeader
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.ValueMap
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty as EmptyFlow
import io.reactivex.rxjava3.internal.operators.flowable.FlowableRetryWhen as LabeledFlow
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap as MappedStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.settings.AppParameters
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapPublisher as SourceFlow
import io.reactivex.rxjava3.core.Flowable as Flow
import io.reactivex.rxjava3.core.Single as Observable2
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

internal object ApiCallBuilder {
    /**
     * Nullable because toMediaTypeOrNull yields null for a string it cannot parse; both POST
     * request bodies below are typed with it.
     */
    private val JSON_MEDIA_TYPE: MediaType? = "application/json".toMediaTypeOrNull()

    /**
     * Yields a 16-character UTC stamp: eight date digits, a literal T, six time digits in 24-hour
     * form, and a literal Z. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private val GMT_TIMESTAMP = SimpleDateFormat(
        "yyyyMMdd'T'HHmmss'Z'", Locale.US
    ).apply {
        // Without this the device's default zone would be used while the trailing Z still claimed
        // UTC.
        timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * Shared tail for every non-fake stream. Each map becomes a ValueMap via ObjectsResultMapper,
     * and subscribeOn moves the upstream subscription, and so the service call, onto the io
     * scheduler. Errors go to a RetryHandler labelled with the API name. Because retryWhen wraps
     * the subscribeOn, each resubscription also starts on io.
     */
    fun objectsObservable(
        endpointCalls: EndpointCalls,
        source: Flow<Map<String, Any>>
    ): Flow<ValueMap> {
        val mapped = MappedStream(source, LambdaMapper(ObjectsResultMapper, 6) as Function<Map<String, Any>, ValueMap>)
            .subscribeOn(Schedulers.io())
        return LabeledFlow(mapped, RetryHandler("Getting objects list for " + endpointCalls.apiName))
    }

    /**
     * Returns one pair per call, ordered by endpointCalls.apiTypes and then by each type's calls.
     * With full set, the one direct call replaces every type's calls, so two API types yield that
     * call twice, possibly on different services. Throws IllegalArgumentException if full mode has
     * no direct call, or for an unknown mode or a POST header it cannot translate.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildCalls(
        context: Context,
        endpointCalls: EndpointCalls,
        full: Boolean
    ): MutableList<Pair2<ApiCall, Flow<ValueMap>>> {
        val apiCallObservables: MutableList<Pair2<ApiCall, Flow<ValueMap>>> = ArrayList()

        val direct: Observable2<ApiService> = ApiServiceProvider.getService(ApiServiceProvider.ConnectionMode.DIRECT)
        val cached: Observable2<ApiService> = ApiServiceProvider.getService(ApiServiceProvider.ConnectionMode.CACHED)

        for (apiType in endpointCalls.apiTypes) {
            val calls: List<ApiCall> = if (full) {
                val call = endpointCalls.buildDirectCall()
                    ?: throw IllegalArgumentException("Cannot make a direct call for $endpointCalls")
                listOf(call)
            } else {
                endpointCalls.callsFor(apiType)
            }

            // Non-Talrerel APIs, and compatible endpoints with cached JSON, use the cached service
            val api = if (endpointCalls.cachedJson && endpointCalls.endpoint
                    .isCachedJsonCompatible() || apiType != ApiType.TALREREL
            ) {
                cached
            } else {
                // Reached only by a TALREREL type when cachedJson is off or the endpoint is not
                // cached-JSON compatible, since the condition reads as (cachedJson && compatible)
                // || not TALREREL.
                direct
            }

            val endpoint: APIEndpoint = endpointCalls.endpoint
            // VERSION ignores the call mode and the list flag: every call goes to version(), and
            // the continue skips the dispatch below.
            if (endpoint == APIEndpoint.VERSION) {
                for (apiCall in calls) {
                    // FULL_DOWNLOAD is read and negated each time the request runs, not when
                    // buildCalls runs.
                    val request = FunctionBridge(
                        { service ->
                            (service as ApiService).version(
                                apiCall.url,
                                !AppParameters.getCachedBoolean(context, "FULL_DOWNLOAD"),
                                TalrerelApplication.apiKey()
                            )
                        }, 6
                    )
                    val result: Flow<ValueMap> = objectsObservable(
                        endpointCalls, SourceFlow(api, request as Function<ApiService, Publisher<Map<String, Any>>>)
                    )
                    apiCallObservables.add(
                        Pair2<ApiCall, Flow<ValueMap>>(
                            apiCall,
                            result
                        )
                    )
                }
                continue
            }
            // Decided once per API type: true selects objects/objectsPost, false selects
            // object/objectPost.
            val list = apiType.isList(endpoint)

            for (apiCall in calls) {
                val result: Flow<ValueMap>
                // A null mode matches no branch and reaches the final throw.
                val mode: ApiCallMode? = apiCall.mode
                if (mode == ApiCallMode.GET) {
                    if (list) {
                        // objects() emits lists of maps, as ObjectsFetch shows, so the raw stream
                        // is typed Any and each item is expanded into maps below.
                        val request = LambdaMapper(
                            { service ->
                                (service as ApiService).objects(
                                    apiCall.url,
                                    apiCall.urlParameters
                                )
                            }, 4
                        )
                        val raw = SourceFlow(api, request as Function<ApiService, Publisher<Any>>)
                        // concatMapEager subscribes to the inner publishers ahead of time but
                        // emits their maps strictly in raw-item order. The concurrency limit and
                        // the prefetch are both Flowable's default buffer size.
                        result = objectsObservable(
                            endpointCalls, raw.concatMapEager(
                                ModelMapper(ListBuffering, 3) as Function<Any, Publisher<Map<String, Any>>>,
                                Flow.bufferSize(),
                                Flow.bufferSize()
                            )
                        )
                        apiCallObservables.add(
                            Pair2<ApiCall, Flow<ValueMap>>(
                                apiCall,
                                result
                            )
                        )
                    } else {
                        val f = FunctionBridge(
                            { service ->
                                (service as ApiService).`object`(
                                    apiCall.url,
                                    apiCall.urlParameters
                                )
                            }, 7
                        )
                        result = objectsObservable(
                            endpointCalls, SourceFlow(api, f as Function<ApiService, Publisher<Map<String, Any>>>)
                        )
                        apiCallObservables.add(
                            Pair2<ApiCall, Flow<ValueMap>>(
                                apiCall,
                                result
                            )
                        )
                    }
                } else if (mode == ApiCallMode.POST) {
                    // Headers are resolved here, at build time, and captured by the lambdas, so
                    // the timestamp keeps its build-time value on every subscription and retry.
                    val headers: MutableMap<String, String> =
                        HashMap()
                    // Each APIHeader token becomes its literal text, and any other token throws
                    // while the calls are built. A repeated key keeps its last value.
                    for ((key, value) in apiCall.headers) {
                        val headerValue: String = when (value) {
                            APIHeader.APPLICATION_JSON -> "application/json"
                            APIHeader.TIMESTAMP_UNIX_GMT -> GMT_TIMESTAMP.format(
                                System.currentTimeMillis()
                            )
                            else -> throw IllegalArgumentException("Unsuported header : $value")
                        }
                        headers[key] = headerValue
                    }

                    if (list) {
                        // The body is rebuilt from postParameters inside the lambda, so each
                        // subscription or retry sends a fresh body.
                        val request = LambdaMapper(
                            { service ->
                                (service as ApiService).objectsPost(
                                    apiCall.url,
                                    headers,
                                    apiCall.postParameters.toRequestBody(JSON_MEDIA_TYPE)
                                )
                            }, 5
                        )
                        val raw = SourceFlow(api, request as Function<ApiService, Publisher<Any>>)
                        result = objectsObservable(
                            endpointCalls, raw.concatMapEager(
                                ModelMapper(ListBuffering, 3) as Function<Any, Publisher<Map<String, Any>>>,
                                Flow.bufferSize(),
                                Flow.bufferSize()
                            )
                        )
                        apiCallObservables.add(
                            Pair2<ApiCall, Flow<ValueMap>>(
                                apiCall,
                                result
                            )
                        )
                    } else {
                        val f = FunctionBridge(
                            { service ->
                                (service as ApiService).objectPost(
                                    apiCall.url,
                                    headers,
                                    apiCall.postParameters.toRequestBody(JSON_MEDIA_TYPE)
                                )
                            }, 8
                        )
                        result = objectsObservable(
                            endpointCalls, SourceFlow(api, f as Function<ApiService, Publisher<Map<String, Any>>>)
                        )
                        apiCallObservables.add(
                            Pair2<ApiCall, Flow<ValueMap>>(
                                apiCall,
                                result
                            )
                        )
                    }
                } else if (mode == ApiCallMode.FAKE) {
                    // Completes at once with no items, bypassing the service, the io scheduler and
                    // the retry wrapper.
                    result = EmptyFlow.INSTANCE as Flow<ValueMap>
                    apiCallObservables.add(
                        Pair2<ApiCall, Flow<ValueMap>>(
                            apiCall,
                            result
                        )
                    )
                } else {
                    throw IllegalArgumentException("Unsuported call mode : " + apiCall.mode)
                }
            }
        }

        return apiCallObservables
    }

    /**
     * Wraps the map in a ValueMap with the flag true; a null map throws NullPointerException at
     * the !!.
     */
    private object ObjectsResultMapper : (Map<String, Any>?) -> ValueMap {
        override fun invoke(content: Map<String, Any>?): ValueMap {
            return ValueMap(content!!, true)
        }
    }
}

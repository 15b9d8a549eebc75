/*
 * Builds the stream that fetches objects to remove, from a pair of ids and a Long update value.
 * Once the direct ApiService Single delivers, ToRemoveRequest is called. Each response becomes a
 * ValueMap through MapResultMapper, the upstream subscription runs on io, and errors go to a
 * RetryHandler labelled with the API name. Unlike ApiCallBuilder's calls, this stream always uses
 * the direct service.
 */
package app.api.calls

import api.cache.EndpointCalls
import app.bridge.FunctionBridge
import app.catalog.LambdaMapper
import app.configurator.RetryHandler
import app.util.Pair2
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.internal.operators.flowable.FlowableRetryWhen as LabeledFlow
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap as MappedStream
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapPublisher as SourceFlow
import io.reactivex.rxjava3.core.Flowable as Flow
import io.reactivex.rxjava3.core.Single as Observable2
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

internal class ToRemoveFlow(private val endpointCalls: EndpointCalls, private val call: ApiCall) :
    (Pair2<*, *>) -> Flow<*> {
    override fun invoke(params: Pair2<*, *>): Flow<*> {
        // A first element that is not a List, or a second that is not a Long, throws
        // ClassCastException here. Null values pass this point and fail later in ToRemoveRequest.
        @Suppress("UNCHECKED_CAST")
        val ids =
            params.first as List<Long>?
        val upDate = params.second as Long?
        val convert: Observable2<ApiService> = ApiServiceProvider.getService(
            ApiServiceProvider.ConnectionMode.DIRECT
        )
        val source = SourceFlow(convert, LambdaMapper(ToRemoveRequest(call, ids, upDate), 10) as Function<ApiService, Publisher<Any>>)
        val mapped = MappedStream(source, FunctionBridge(MapResultMapper, 12))
            .subscribeOn(Schedulers.io())
        return LabeledFlow(mapped, RetryHandler("Getting objects to remove for " + endpointCalls.apiName))
    }
}

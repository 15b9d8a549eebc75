/*
 * Takes a timestamp and asks the endpoint for a diff call description for the application id. It
 * then builds a Flowable that gets the DIRECT service, which may refresh the token, and runs
 * ObjectsFetch against it. The results are expanded through ModelMapper with eager concatenation
 * and mapped by ContentResultMapper. Work subscribes on io, and errors go to RetryHandler, tagged
 * with the endpoint's apiName. Nothing is fetched until the returned Flowable is subscribed.
 */
package app.api.calls

import api.cache.EndpointCalls
import app.configurator.ListBuffering
import app.configurator.ModelMapper
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import app.configurator.RetryHandler
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapPublisher
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.flowable.FlowableRetryWhen

internal class ObjectsDiffFetcher(private val apiInfo: EndpointCalls) : Function1<Long, Any> {

    override fun invoke(date: Long): Any =
        apiInfo.endpoint.diffCall(
            Model.instance().cachedText(Strings.APPLICATION_ID),
            date
        )!!.let { callDescription: ApiCall ->
            val diff = FlowableMap(
                SingleFlatMapPublisher(
                    ApiServiceProvider.getService(ApiServiceProvider.ConnectionMode.DIRECT),
                    ObjectsFetch(callDescription)
                ).concatMapEager(ModelMapper(ListBuffering, 3) as Function<Any, Publisher<Map<String, Any>>>, Flowable.bufferSize(), Flowable.bufferSize()),
                ContentResultMapper
            ).subscribeOn(Schedulers.io())
            "Getting objects diff for ${apiInfo.apiName}".let { message ->
                FlowableRetryWhen(diff, RetryHandler(message))
            }
        }
}

package app.api.calls

import api.cache.EndpointCalls
import app.configurator.ModelMapper
import app.configurator.RetryHandler
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * Fetches objects changed since the given date through the DIRECT token service. Retry messages
 * name the endpoint.
 */
internal class ObjectsDiffFetcher(private val apiInfo: EndpointCalls) : Function1<Long, Any> {

    /**
     * diffCall must return a call description. A null result throws NullPointerException.
     */
    override fun invoke(date: Long): Any =
        apiInfo.endpoint.diffCall(
            Model.instance().cachedText(Strings.APPLICATION_ID),
            date
        )!!.let { callDescription: ApiCall ->
            val diff = jf.x_2(
                nf.i_2(
                    ApiServiceProvider.getService(ApiServiceProvider.ConnectionMode.DIRECT),
                    ObjectsFetch(callDescription)
                ).h(ModelMapper, ze.f.q, ze.f.q),
                ContentResultMapper
            ).t(yf.a_2.b)
            "Getting objects diff for ${apiInfo.apiName}".let { message ->
                jf.g0_2(diff, RetryHandler(message))
            }
        }
}

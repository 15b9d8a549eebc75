package app.api.calls

import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * Same GET list request as the list branch of buildCalls, as a standalone function.
 */
internal class ObjectsFetch(private val apiCall: ApiCall) : (ApiService) -> Any {
    override fun invoke(service: ApiService): Any {
        return service.objects(
            apiCall.url,
            apiCall.urlParameters
        )
    }

}

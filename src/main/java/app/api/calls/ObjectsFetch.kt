/*
 * Fetches an endpoint's objects using the call's URL and URL parameters; each item the returned
 * Flowable emits is a list of maps.
 */
package app.api.calls

import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

internal class ObjectsFetch(private val apiCall: ApiCall) : (ApiService) -> Flowable<List<Map<String, Any>>> {
    override fun invoke(service: ApiService): Flowable<List<Map<String, Any>>> {
        return service.objects(
            apiCall.url,
            apiCall.urlParameters
        )
    }

}

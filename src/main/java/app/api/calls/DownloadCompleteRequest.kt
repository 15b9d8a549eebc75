/*
 * Sends the download-complete event to the URL of the SECURITY endpoint's direct call, with the
 * application's API key, and returns the raw Retrofit response. Throws NullPointerException if
 * that endpoint has no direct call.
 */
package app.api.calls

import api.cache.ApiManager
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import io.reactivex.rxjava3.core.Single
import retrofit2.Response

internal object DownloadCompleteRequest : (ApiService) -> Single<Response<Void>> {
    override fun invoke(service: ApiService): Single<Response<Void>> {
        return service.downloadCompleteEvent(
            ApiManager.getEndpointConfig(APIEndpoint.SECURITY).buildDirectCall()!!.url,
            TalrerelApplication.apiKey()
        )
    }

}

package app.api.calls

import api.cache.CacheDownloader
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint

internal object DownloadCompleteRequest : (ApiService) -> Any {
    override fun invoke(service: ApiService): Any {
        // Uses the SECURITY endpoint's direct URL and throws if that endpoint has no direct call.
        return service.downloadCompleteEvent(
            CacheDownloader.infoOf(APIEndpoint.SECURITY).directCall()!!.url,
            TalrerelApplication.apiKey()
        )
    }

}

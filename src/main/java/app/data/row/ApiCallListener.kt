package app.data.row

import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * Listener with a single callback for each call made to the server.
 */
interface ApiCallListener {

    /**
     * Called when a call to the server has been
     * performed.
     */
    fun onApiCall(endPoint: APIEndpoint, call: ApiCall, dataChanged: Boolean)
}

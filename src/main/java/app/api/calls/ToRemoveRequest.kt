/*
 * Calls toRemove with the call's URL, the ids, the last update date and the API key. Null ids or a
 * null date throw NullPointerException when invoked, and the enclosing stream reports this as an
 * error.
 */
package app.api.calls

import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

internal class ToRemoveRequest(
    private val apiCall: ApiCall,
    private val ids: List<Long>?,
    private val lastUpdateDate: Long?
) : (ApiService) -> Any {
    override fun invoke(service: ApiService): Any {
        return service.toRemove(apiCall.url, ids!!, lastUpdateDate!!, TalrerelApplication.apiKey())
    }

}

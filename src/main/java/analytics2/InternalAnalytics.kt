/*
 * Posts a list of recorded analytic events to the analytics endpoint as one JSON object and
 * reports whether the call succeeded. Callers treat false as "keep the events". The tracker stores
 * a failed live event for later. The resend pass removes a batch from the store only on true.
 */
package analytics2

import analytics.AnalyticsRecorder.AnalyticEvent
import app.configurator2.AppController
import app.configurator.ControllerNetwork
import app.configurator.JobRegistry
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.IOException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

object InternalAnalytics {
    /**
     * Registry built on an IO-dispatcher coroutine scope; ProductEventTracker launches each
     * single-event send-then-store block through it.
     */
    val sentTimestamps: JobRegistry = JobRegistry(CoroutineScope(Dispatchers.IO))

    suspend fun sendBatch(
        events: List<AnalyticEvent>,
        hash: Int = 0
    ): Boolean {
        // An empty list counts as sent, so a caller has nothing to store or remove.
        if (events.isEmpty()) {
            return true
        }
        // With analytics disabled the events count as unsent, so callers keep them stored instead
        // of dropping them.
        if (!AppController.getAppImplementation().isAnalyticsEnabled) {
            return false
        }
        // A service that can't be reached is a failure too: the callers keep the events.
        return try { ControllerNetwork.makePostCall(
            ControllerNetwork.ServiceEndpoint.ANALYTICS,
            hash,
            {
                return@makePostCall buildJsonObject {
                    // The source is the cached application id with "_app" appended, and each event
                    // becomes one entry of the "lines" array.
                    put("source", Model.instance().cachedText(Strings.APPLICATION_ID) + "_app")
                    putJsonArray("lines") {
                        for (analyticEvent: AnalyticEvent in events) {
                            add(
                                buildJsonObject {
                                    put("catalog_id", analyticEvent.catalogId.toString())
                                    // Every line carries the fixed service value "view";
                                    // catalog_id is sent as a string while the timestamp keeps its
                                    // own type.
                                    put("service", "view")
                                    put("action", analyticEvent.action)
                                    put("product_ref", analyticEvent.furnitureReference)
                                    put("client_ref", analyticEvent.furnitureClientReference)
                                    put("timestamp", analyticEvent.timestamp)
                                }
                            )
                        }
                    }
                }
            },
            { success, _, _ -> success }
        ) } catch (e: IOException) { false }
    }
}
